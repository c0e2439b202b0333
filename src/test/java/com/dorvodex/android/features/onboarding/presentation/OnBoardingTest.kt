package com.dorvodex.android.features.onboarding.presentation

import android.content.Context
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun choosingTheLocationCompletesOnboarding() {
        val stored = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        val screen = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        val activity = screen.get()
        compose.onNodeWithTag("skip_account").performClick()
        settle { compose.onAllNodes(hasText("Registered Nurse")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Registered Nurse").performClick()
        compose.onNodeWithTag("next").performClick()
        compose.onNodeWithTag("location").performTextInput("ha")
        settle { compose.onAllNodes(hasText("Hanoi")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(stored.getBoolean("onboardingCompleted", false))

        compose.onNodeWithText("Hanoi").performClick()
        settle { activity.isFinishing }
        assertTrue(stored.getBoolean("onboardingCompleted", false))
        screen.pause().stop().destroy()
    }

    /** Runs the main looper, its clock going on for the typing delays, while the API answers, until [done]. */
    private fun settle(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    companion object {
        private lateinit var server: ApiServer

        /** The API stand-in runs before the Application builds its API client. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ApiServer.start().also { System.setProperty("dorvodex.api.url", it.baseUrl()) }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("dorvodex.api.url")
        }
    }
}
