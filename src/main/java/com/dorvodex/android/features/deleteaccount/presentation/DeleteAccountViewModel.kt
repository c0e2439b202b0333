/*
 * Runs the delete-account screen. A click starts one deletion at a time, and the result drives
 * viewState, which Compose reads. On success it records the deletion, clears the stored user,
 * resets the profile and sends CloseScreen through the effect channel. On failure it shows the
 * error and stays open. Cancel only closes the screen.
 */
package com.dorvodex.android.features.deleteaccount.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.UserRepository
import app.profile.ProfileRepository
import deleteaccount.AccountDeletionTracker
import events.EffectChannel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Deletes the signed-in user's account on the API, then signs the user out on this device and
 * closes the screen. A failed deletion leaves the user signed in and says so.
 */
class DeleteAccountViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val profileRepository: ProfileRepository,
    private val tracker: AccountDeletionTracker,
) : ViewModel() {

    data class ViewState(val isDeleting: Boolean = false, val showError: Boolean = false)

    sealed class Effect {
        data object CloseScreen : Effect()
    }

    var viewState by mutableStateOf(ViewState())
        private set

    private val effectChannel = EffectChannel<Effect>()
    val effects: LiveData<Effect> = effectChannel

    fun onDeleteClicked() {
        // Repeated taps while a deletion runs are ignored.
        if (viewState.isDeleting) return
        viewState = ViewState(isDeleting = true)
        viewModelScope.launch {
            try {
                userRepository.deleteAccount()
            } catch (e: Exception) {
                // Any exception from the API call ends deletion, leaving isDeleting false and
                // showError true, so a retry is allowed and nothing local is cleared.
                viewState = ViewState(showError = true)
                return@launch
            }
            tracker.trackAccountDeletion()
            // Local sign-out happens only after the API call returned; tracking runs before the
            // user info is cleared.
            userRepository.updateUserInfo(null)
            profileRepository.resetState()
            // The state is reset before closing, so a kept screen does not stay in its deleting
            // state.
            viewState = ViewState()
            effectChannel.send(Effect.CloseScreen)
        }
    }

    fun onCancelClicked() {
        effectChannel.send(Effect.CloseScreen)
    }
}
