/*
 * Checks what RouterActivity does when opened through the package's launch intent, once the
 * ApiRule server answers its startup calls. Each test sets a system property with the stubs.
 * prefix before launch and clears it in a finally block, so each changes one answer: the minimum
 * version, whether consent is required, or the geoip country. route() waits for the router to
 * finish and returns the intent it started. That intent is compared with the shell activity's name
 * and its onboarding extra.
 */
package com.dorvodex.android.features.splash.presentation

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.countryselector.presentation.CountryConfirmationDialog
import com.dorvodex.android.features.versioncheck.presentation.ForceUpdateActivity
import com.dorvodex.android.ng.domain.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Screens
import testing.awaitMain
import testing.ApiRule
import org.junit.Rule
import org.junit.ClassRule

@RunWith(RobolectricTestRunner::class)
class RouterActivityTest {
    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /** Launches the manifest's launcher and returns what it opened once the version check answered. */
    private fun route(): Intent {
        val router = launch()
        // The router finishes after starting its next screen, so the started intent is read only
        // once isFinishing is true.
        awaitMain { router.isFinishing }
        return shadowOf(router).nextStartedActivity
    }

    /**
     * Uses the real launch intent, so the router starts as it would from the launcher; the !!
     * fails if the package has no launch intent.
     */
    private fun launch() = screens.open(RouterActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()

    @Test
    fun aRefusedVersionOpensTheForceUpdateScreen() {
        // Sets the minimum version the server reports, for this test only.
        System.setProperty("stubs.minimumVersion", "9.0.0")
        try {
            assertEquals(ForceUpdateActivity::class.java.name, route().component?.className)
        } finally {
            System.clearProperty("stubs.minimumVersion")
        }
    }

    @Test
    fun anAcceptedVersionOpensTheShellWithOnboardingOnAFirstStart() {
        val first = route()
        assertEquals(SHELL, first.component?.className)
        assertTrue(first.getBooleanExtra(ONBOARDING, false))

        // Marking onboarding done in preferences means the second launch must come without the
        // onboarding extra.
        app.generatedComponent().appPreferences().setOnboardingCompleted(true)
        val next = route()
        assertEquals(SHELL, next.component?.className)
        assertFalse(next.getBooleanExtra(ONBOARDING, false))
    }

    @Test
    fun aLaunchIsCountedAndStoresWhetherTheSiteAsksForConsent() {
        val preferences = app.generatedComponent().appPreferences()
        System.setProperty("stubs.consentRequired", "true")
        try {
            route()
        } finally {
            System.clearProperty("stubs.consentRequired")
        }
        assertEquals(1, preferences.getSessionCount())
        // These are read after the property is cleared, so they show what the launch stored, not a
        // live answer.
        assertTrue(preferences.isGdprConsentRequired())
    }

    @Test
    fun beingFoundInAnotherCountryAsksFirstAndYesSwitchesToIt() {
        System.setProperty("stubs.geoipCountry", "sg")
        try {
            val router = launch()
            // The dialog is looked up on each call, because it may appear only after the first
            // check.
            fun confirmation() = router.supportFragmentManager.findFragmentByTag(CountryConfirmationDialog::class.java.name) as DialogFragment?
            awaitMain { confirmation() != null }
            // The router stays open while the question is shown.
            assertFalse(router.isFinishing)
            (confirmation()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            awaitMain { router.isFinishing }
            assertEquals(SHELL, shadowOf(router).nextStartedActivity.component?.className)
        } finally {
            System.clearProperty("stubs.geoipCountry")
        }
        // After confirming, the stored country is the one the server reported.
        assertEquals(Country.SG, app.generatedComponent().appPreferences().getCountry())
    }

    companion object {
        private const val SHELL = "com.dorvodex.android.presentation.activities.NavigationActivity"
        private const val ONBOARDING = "show_onboarding_arg"
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
