package com.dorvodex.android.features.onboarding.presentation

import android.content.Context
import android.os.Looper
import java.time.Duration
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    @Test
    fun choosingTheLocationCompletesOnboarding() {
        // The file name and the onboardingCompleted key are read directly, so renaming either
        // breaks this test.
        val stored = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        // Frames go on only as settle says, so no animation keeps the screen from being idle.
        compose.mainClock.autoAdvance = false
        val screen = screens.open(OnBoardingActivity::class.java)
        val activity = screen.get()
        compose.onNodeWithTag("skip_account").performClick()
        settle { shown("Registered Nurse") }
        compose.onNodeWithText("Registered Nurse").performClick()
        compose.onNodeWithTag("next").performClick()
        settle { compose.onAllNodes(hasTestTag("location")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("location").performTextInput("ha")
        settle { shown("Hanoi") }
        // Onboarding is not marked complete before a location is chosen.
        assertFalse(stored.getBoolean("onboardingCompleted", false))

        compose.onNodeWithText("Hanoi").performClick()
        settle { activity.isFinishing }
        assertTrue(stored.getBoolean("onboardingCompleted", false))
        // The search asked for runs: keywords and location go to the search results.
        val search = shadowOf(activity).nextStartedActivity
        assertTrue(search.component!!.className.endsWith("SearchActivity"))
        assertEquals("Hanoi", search.getParcelableExtra<SearchInputs>("PARAMS")!!.searchParams.location)
        // The screen is torn down here so its work ends before the hand-over below.
        screen.pause().stop().destroy()
        // The state changes made outside composition reach Compose before the next test.
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun theAccountPageOpensLogInOrSignUpWithoutReportingAnAuthScreen() {
        val analytics = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext())
        // Events logged by earlier tests are counted and skipped, so only this test's events are
        // checked.
        val before = analytics.loggedEvents().size
        val activity = screens.open(OnBoardingActivity::class.java).get()
        compose.onNodeWithText("Log in").performClick()
        // peek leaves the start queued; nextStartedActivity takes it, so the second wait sees only
        // the sign-up start.
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("SignIn", shadowOf(activity).nextStartedActivity.getStringExtra("reason"))
        compose.onNodeWithText("Create account").performClick()
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("SignUp", shadowOf(activity).nextStartedActivity.getStringExtra("reason"))
        // The sign-in screen reports itself once it shows; a tap here is no auth screen shown or left.
        assertTrue(analytics.loggedEvents().drop(before).none { it.key == "auth_screen" })
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Runs the main looper and Compose's clock, for the typing delays, while the API answers, until
     * [done]; the view models' state changes are handed to Compose here, as an earlier test in this
     * process can leave Compose's own hand-over stopped.
     */
    private fun settle(done: () -> Boolean) {
        // 200 rounds of 50 ms give Compose and the looper 10 s; if done never holds it returns
        // quietly and the next assertion fails.
        repeat(200) {
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // A short real-time sleep lets work on other threads, such as API responses, arrive
            // between rounds.
            Thread.sleep(25)
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
