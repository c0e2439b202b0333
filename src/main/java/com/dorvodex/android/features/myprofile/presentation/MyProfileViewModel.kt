/*
 * Backs a profile screen. It holds a Compose-observable view state and turns clicks into one-off
 * effects, which it sends through an effect channel exposed as LiveData. The state is rebuilt from
 * the user and country stores at construction and on each user-id emission, while handlers patch
 * single fields with copy. refreshProfile tracks the view, then either shows the plain profile or
 * follows the profile loader's results, toggling isLoading and choosing between showing and
 * creating a profile. Saved state supplies the source page and a deep-link flag that triggers one
 * refresh.
 */
package com.dorvodex.android.features.myprofile.presentation

import analytics.Analytics
import androidx.compose.runtime.mutableStateOf
import app.profile.ProfileLoader
import fetch.FetchResult
import kotlinx.coroutines.Job
import app.session.LoggedInSessionManager
import logging.ClipboardHelper
import debug.DebugInfoBuilder
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.SourcePage
import events.EffectChannel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.jobs.CountryStore
import app.jobs.UserRepository

class MyProfileViewModel @Inject constructor(
    private val analytics: Analytics,
    private val generateDebugInfo: DebugInfoBuilder,
    private val sessionManager: LoggedInSessionManager,
    private val countryRepository: CountryStore,
    private val userRepository: UserRepository,
    private val getProfileUseCase: ProfileLoader,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * isSignedIn comes from a non-null user id; isLoading starts false because the initial build
     * never passes it.
     */
    data class ViewState(
        val isSignedIn: Boolean,
        val allowCountrySelection: Boolean,
        val countryIconResId: Int,
        val isLoading: Boolean = false,
    )

    sealed class Effect {
        data object ShowSignUp : Effect()
        data object ShowLogin : Effect()
        data object ShowNotificationSettings : Effect()
        data object ShowDeleteAccount : Effect()
        data class ShowUrlInCustomTab(val url: String) : Effect()
        data class ShareTextData(val subject: String, val text: String) : Effect()
        data object ShowCountrySelector : Effect()
        data class ShowProfile(val isNative: Boolean, val sourcePage: SourcePage) : Effect()
        data object ShowCreateProfile : Effect()
    }

    private var debugInfoJob: Job? = null
    /**
     * Initialized before the saved-state fields below, which works because buildInitialViewState
     * reads only the repositories.
     */
    private val viewState = mutableStateOf(buildInitialViewState())
    private val effectChannel = EffectChannel<Effect>()
    val effectsLiveData: LiveData<Effect> = effectChannel
    /**
     * Falls back to SourcePage.Profile when none was saved; this value goes into every analytics
     * call and ShowProfile effect.
     */
    private val sourcePage: SourcePage = savedStateHandle.get<SourcePage>("source_page") ?: SourcePage.Profile
    private val fromDeepLink: Boolean = savedStateHandle.get<Boolean>("from_deep_link") ?: false

    init {
        // Rebuild the view state whenever the user repository emits an update
        viewModelScope.launch { userRepository.observeUserId().collect { viewState.value = buildInitialViewState() } }
        if (fromDeepLink) {
            // Cleared in saved state before refreshing, so a view model restored from that state
            // does not refresh again for the same deep link.
            savedStateHandle["from_deep_link"] = false
            refreshProfile()
        }
    }

    private fun buildInitialViewState() = ViewState(
        userRepository.getUserId() != null,
        countryRepository.hasMultipleCountries,
        userRepository.getCountry().iconRes,
    )

    var currentViewState: ViewState
        get() = viewState.value
        set(value) {
            viewState.value = value
        }

    fun onLoginClicked() {
        viewModelScope.launch { effectChannel.send(Effect.ShowLogin) }
    }

    fun onDebugInfoClicked() {
        // Ignores taps while an earlier build is still running, so one build yields one clipboard
        // copy and one share effect.
        if (debugInfoJob?.isActive == true) {
            return
        }
        debugInfoJob = viewModelScope.launch {
            val debugInfo = generateDebugInfo.buildDebugInfo()
            ClipboardHelper.copyToClipboard(debugInfo)
            effectChannel.send(Effect.ShareTextData("Debug Info", debugInfo))
        }
    }

    fun onSignUpClicked() {
        viewModelScope.launch { effectChannel.send(Effect.ShowSignUp) }
    }

    fun onCountrySelectorClicked() {
        effectChannel.send(Effect.ShowCountrySelector)
    }

    fun onCountrySelected(country: Country) {
        // Only the icon changes here; a later user-id emission rebuilds it from userRepository's
        // country.
        currentViewState = currentViewState.copy(countryIconResId = country.iconRes)
    }

    fun onTermsClicked() {
        effectChannel.send(Effect.ShowUrlInCustomTab(userRepository.getCountry().termOfServiceUrl))
    }

    fun onPrivacyPolicyClicked() {
        effectChannel.send(Effect.ShowUrlInCustomTab(userRepository.getCountry().privacyPolicyUrl))
    }

    fun onNotificationSettingsClicked() {
        effectChannel.send(Effect.ShowNotificationSettings)
    }

    fun onDeleteAccountClicked() {
        effectChannel.send(Effect.ShowDeleteAccount)
    }


    fun refreshProfile() {
        // Signed-out users get neither an analytics call nor an effect.
        if (!currentViewState.isSignedIn) return
        viewModelScope.launch {
            analytics.trackProfileView(sourcePage)
            // For example, a country without quick apply sends ShowProfile(false, sourcePage) and
            // never starts the loader.
            if (!userRepository.getCountry().hasQuickApply) {
                effectChannel.send(Effect.ShowProfile(false, sourcePage))
                return@launch
            }
            // Collection continues while the loader emits, so each ContentInput sends another
            // effect; Loading sets isLoading true, and both other results set it back to false.
            getProfileUseCase.observeProfile().collect { result ->
                when (result) {
                    is FetchResult.ErrorInput -> {
                        currentViewState = currentViewState.copy(isLoading = false)
                    }

                    is FetchResult.ContentInput -> {
                        currentViewState = currentViewState.copy(isLoading = false)
                        // Non-null data shows the existing profile natively; null data records a
                        // create-profile event and asks for profile creation.
                        val effect = result.data?.let {
                            Effect.ShowProfile(true, sourcePage)
                        } ?: run {
                            analytics.trackCreateProfile(sourcePage)
                            Effect.ShowCreateProfile
                        }
                        effectChannel.send(effect)
                    }

                    is FetchResult.Loading -> {
                        currentViewState = currentViewState.copy(isLoading = true)
                    }
                }
            }
        }
    }

    fun onSignOutClicked() {
        sessionManager.logOut()
        // Only the flag is cleared; the icon and country-selection fields keep their values until
        // the next rebuild.
        currentViewState = currentViewState.copy(isSignedIn = false)
    }
}
