package com.dorvodex.android.features.privacy.pdpa.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import app.jobs.UserRepository
import javax.inject.Inject

/**
 * State for the PDPA consent interstitial: two consent checkboxes, an error flag
 * for each of them, and the links to the terms of service and the privacy policy.
 */
internal class PdpaInterstitialViewModel @Inject constructor(
    private val userRepository: UserRepository,
) : ViewModel() {

    /** Requests that the hosting fragment carries out. */
    sealed class Effect {
        /** Open the given URL in the browser. */
        data class OpenUrl(val url: String) : Effect()

        /** Close the interstitial. */
        object Dismiss : Effect()
    }

    /** One-shot effects for the host; emitting never suspends, the oldest pending one is dropped. */
    var effects = MutableSharedFlow<Effect>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
        /**
         * Only this model emits; the host collects.
         */
        private set

    /** First consent checkbox state. */
    var termsChecked by mutableStateOf(false)
        private set

    /** Set while the first consent checkbox is unchecked after interaction. */
    var termsError by mutableStateOf(false)
        private set

    /** Second consent checkbox state. */
    var confirmed by mutableStateOf(false)
        private set

    /** Set while the second consent checkbox is unchecked after interaction. */
    var confirmError by mutableStateOf(false)
        private set

    /** Sets the first checkbox and flags an error when it is unchecked. */
    fun onTermsToggled(checked: Boolean) {
        termsChecked = checked
        // Unchecking raises the error and checking clears it; the error starts false until the box
        // is touched.
        termsError = !termsChecked
    }

    /** Sets the second checkbox and flags an error when it is unchecked. */
    fun onConfirmToggled(checked: Boolean) {
        confirmed = checked
        // Same rule as the first checkbox: confirmError is the error flag for confirmed.
        confirmError = !checked
    }

    /** Opens the Terms of service. */
    fun openTermsOfService() {
        effects.tryEmit(Effect.OpenUrl(userRepository.getCountry().termOfServiceUrl))
    }

    /** Opens the Privacy Policy. */
    fun openPrivacyPolicy() {
        effects.tryEmit(Effect.OpenUrl(userRepository.getCountry().privacyPolicyUrl))
    }

    /**
     * Closes the interstitial once both checkboxes are checked; otherwise flags
     * every checkbox that is still unchecked.
     */
    fun onContinueClicked() {
        // Both boxes must be checked; for example, terms checked and confirmed unchecked flags
        // only confirmError.
        if (!(termsChecked && confirmed)) {
            termsError = !termsChecked
            confirmError = !confirmed
            return
        }
        // With a one-slot buffer dropping the oldest, a second tap before collection replaces the
        // pending effect rather than suspending.
        effects.tryEmit(Effect.Dismiss)
    }
}
