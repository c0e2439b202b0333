/*
 * Tracks navigation-screen state in LiveData and sends one-shot effects through a shared flow. Its
 * init block starts four collectors. User id changes trigger a consent check, the on-platform
 * matching flag is read once, reminder changes reload reminders, and country changes after the
 * first refresh the quick-apply flag. Every state update copies the current value, so mutableState
 * has to stay non-null.
 */
package com.dorvodex.android.features.navigation.interactors

import resource.Resource
import app.jobs.UserRepository
import reminders.GetReminders
import reminderstore.ReminderRepository
import app.features.FeatureFlag
import app.features.FeatureManager
import consent.SalesforceConsentInteractor
import androidx.annotation.IdRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import navigationstate.LocalJobsState
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.dorvodex.android.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import localjobsanalytics.EvleRenAnalyticsHandler
import evleren.EvleRenDataUseCase
import profileanalytics.ProfileAnalyticsHandler

class NavigationActivityViewModel(
    private val evleRenDataUseCase: EvleRenDataUseCase,
    private val userRepo: UserRepository,
    private val salesforceConsentInteractor: SalesforceConsentInteractor,
    private val getReminders: GetReminders,
    private val reminderRepository: ReminderRepository,
    private val evleRenAnalyticsHandler: EvleRenAnalyticsHandler,
    private val profileAnalyticsHandler: ProfileAnalyticsHandler,
    private val featureManager: FeatureManager
) : ViewModel() {

    sealed class Effect {
        data class ResolveRepairableException(val e: GooglePlayServicesRepairableException) : Effect()
    }

    private val mutableState = MutableLiveData(LocalJobsState(hasQuickApply = userRepo.getCountry().hasQuickApply))
    val state: LiveData<LocalJobsState> = mutableState
    /**
     * tryEmit never suspends here. With one extra slot and DROP_OLDEST, an unread effect is
     * replaced by a newer one, and an effect emitted with no collector is not kept.
     */
    var effects = MutableSharedFlow<Effect>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        private set
    /**
     * Holds the running reminders collection so that loadReminders can cancel it before starting
     * another.
     */
    private var job: Job? = null

    init {
        viewModelScope.launch {
            userRepo.observeUserId().collect { checkSalesforceConsent() }
        }
        viewModelScope.launch {
            mutableState.value = mutableState.value!!.copy(onPlatformMatching = featureManager.isEnabled(FeatureFlag.ON_PLATFORM_MATCHING))
        }
        viewModelScope.launch {
            reminderRepository.observeReminders().collect { loadReminders() }
        }
        viewModelScope.launch {
            // The current country is already reflected in the initial state
            userRepo.countryFlow.drop(1).collect {
                mutableState.value = mutableState.value!!.copy(hasQuickApply = userRepo.getCountry().hasQuickApply)
            }
        }
    }

    /**
     * Each call launches its own coroutine, so checks from onResume and from user id changes can
     * overlap. Only a Failure result produces an effect, carrying the exception for the screen to
     * resolve.
     */
    private fun checkSalesforceConsent() {
        viewModelScope.launch {
            val result = salesforceConsentInteractor.checkConsent()
            if (result is SalesforceConsentInteractor.Result.Failure) {
                effects.tryEmit(Effect.ResolveRepairableException(result.exception))
            }
        }
    }

    fun loadReminders() {
        // Cancelling first keeps a single collector writing hasSalesforceConsent, so repeated
        // reminder emissions restart the load instead of stacking collectors.
        job?.cancel()
        job = viewModelScope.launch {
            getReminders.execute().collect { resource ->
                if (resource is Resource.Success) {
                    val status = resource.data
                    // Accepted or pending gives true; null data or any other status gives false.
                    // Non-Success resources leave the state unchanged.
                    mutableState.value = mutableState.value!!.copy(hasSalesforceConsent = status?.isAccepted() == true || status?.isPending() == true)
                }
            }
        }
    }

    fun onMenuItemClick(
        @IdRes menuItemId: Int
    ) {
        // Menu ids other than these two are ignored.
        when (menuItemId) {
            R.id.evleRenNavigationButton -> {
                viewModelScope.launch {
                    // Only the first emission is checked. An empty flow or a null first value
                    // counts as unavailable.
                    val hasEvleRen = evleRenDataUseCase.observeEvleRen().firstOrNull() != null
                    evleRenAnalyticsHandler.trackEvleRenAvailable(hasEvleRen)
                }
            }
            R.id.profileNavigationButton -> {
                profileAnalyticsHandler.trackProfileOpened()
            }
        }
    }

    fun onResume() {
        checkSalesforceConsent()
    }
}
