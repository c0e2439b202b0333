package com.dorvodex.android.features.splash.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.jobs.UserRepository
import app.session.AppPreferences
import com.dorvodex.android.ng.domain.Country
import javax.inject.Inject

/**
 * The answers of the consent dialogs an activity shows: the privacy consent (GDPR agree, PDPA
 * interstitial) and the switch to the country the user was found in.
 */
class ConsentViewModel @Inject constructor(
    private val preferences: AppPreferences,
    private val userRepository: UserRepository,
) : ViewModel() {

    /** True while the site asks for consent where the user is and the user has not given it. */
    var consentNeeded by mutableStateOf(preferences.isGdprConsentRequired() && !preferences.isConsentGiven())
        /**
         * The value is read from preferences once, at creation. After that only giveConsent
         * changes it, so later preference changes are not seen.
         */
        private set

    /** The GDPR consent was agreed to. */
    fun onAgree() = giveConsent()

    /** The PDPA interstitial was completed, both boxes ticked. */
    fun onDismiss() = giveConsent()

    fun onSwitchCountryConfirmed(country: Country) {
        userRepository.updateCountry(country)
    }

    /** The user keeps the selected country, so nothing changes. */
    fun onSwitchCountryDeclined() = Unit

    /**
     * The consent is stored before the state flips. Both onAgree and onDismiss end here.
     */
    private fun giveConsent() {
        preferences.setConsentGiven(true)
        consentNeeded = false
    }
}
