/*
 * Tests the video response screen. recordAndSend signs in user-2, opens the screen for a job and
 * clicks Record, Stop and Continue. await then pumps the main looper and Compose frames until an
 * outcome appears. For sg-1004 the upload is accepted: the screen finishes with RESULT_OK, and the
 * server holds the video and a Submitted stage. For sg-1003 it is refused, leaving an error with a
 * retry, no stored video and the screen still open.
 */
package com.dorvodex.android.features.video

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import android.os.Looper
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

@RunWith(RobolectricTestRunner::class)
class VideoRecordingResponseTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * Runs the main looper and Compose's frames until [done], while the upload goes on its own
     * thread; the clock is not left to run on its own, so progress indicators can't keep Compose
     * from being idle.
     */
    private fun await(done: () -> Boolean) {
        // With auto advance off, only the explicit frame steps below move Compose's clock.
        compose.mainClock.autoAdvance = false
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            // Gives up with IllegalStateException after 60 seconds of wall-clock time.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeByFrame()
            // A short sleep lets the upload thread make progress between rounds.
            Thread.sleep(10)
        }
    }

    /** Records a video for the job as user-2 and sends it. */
    private fun recordAndSend(jobId: String): VideoRecordingResponseActivity {
        // The user is set before the screen opens, so the upload goes out as user-2, the id the
        // server checks are keyed by.
        app.generatedComponent().userRepository().updateUserInfo(UserInfo(userId = "user-2", accessToken = "a", refreshToken = "r"))
        val activity = screens.open(
            VideoRecordingResponseActivity::class.java,
            VideoRecordingResponseActivity.createIntent(app, jobId, "Nurse", "City Clinic"),
        ).get()
        compose.onNodeWithText("Record").performClick()
        compose.onNodeWithText("Stop").performClick()
        compose.onNodeWithText("Continue").performClick()
        return activity
    }

    @Test
    fun theVideoReachesTheApplicationAndTheScreenCloses() {
        val activity = recordAndSend("sg-1004")
        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertNotNull(server.video().video("user-2", "sg-1004"))
        // The stage of the job's application is read from the server's JSON record.
        assertEquals("Submitted", server.myJobs().applications("user-2").getValue("sg-1004").get("stage").asString)
    }

    @Test
    fun aRefusedUploadShowsTheErrorAndCanBeRetried() {
        val activity = recordAndSend("sg-1003")
        await { compose.onAllNodesWithText("The video could not be sent.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Retry upload").assertExists()
        assertNull(server.video().video("user-2", "sg-1003"))
        assertEquals(false, activity.isFinishing)
        // No result was set, so the activity keeps the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
