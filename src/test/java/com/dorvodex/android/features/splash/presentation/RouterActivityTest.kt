package com.dorvodex.android.features.splash.presentation

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.versioncheck.presentation.ForceUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Screens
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
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val router = screens.open(RouterActivity::class.java, launcher).get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (router.isFinishing) return shadowOf(router).nextStartedActivity
            Thread.sleep(25)
        }
        throw AssertionError("the router did not route")
    }

    @Test
    fun aRefusedVersionOpensTheForceUpdateScreen() {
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
        assertTrue(preferences.isGdprConsentRequired())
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
