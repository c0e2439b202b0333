/*
 * Tests the My Jobs and alerts tabs against the class's test API, with each tab hosted alone in
 * TabHostActivity. Tests sign a user in through the user repository with Singapore as the country,
 * open a tab and wait for text on the main looper. They then check the UI against server state,
 * which call changes or reads over plain HTTP to make changes the app did not make. The tests
 * cover saving from a job's detail, the signed-out prompt, the applied-jobs filters and video
 * answers, when a reminder counts as seen, running an alert's search with its e-mail rollback, and
 * signing out after or during loading.
 */
package com.dorvodex.android.features.myjobs.presentation

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.test.core.app.ApplicationProvider
import app.jobdetail.JobDetailArguments
import app.jobdetail.JobDetailHostActivity
import app.jobs.presentation.AppliedJobsViewModel
import app.jobs.presentation.RemindersViewModel
import app.jobs.presentation.SavedJobsViewModel
import app.myjobs.model.JobsUiState
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.quanoza.presentation.AlertsFragment
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.video.VideoRecordingResponseActivity
import com.dorvodex.android.features.quanoza.presentation.AlertsViewModel
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.presentation.activities.BaseActivity
import java.net.HttpURLConnection
import java.net.URL
import jobs.JobsTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testing.awaitMain
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

/** A tab fragment as the shell's container holds it, named by its "tab" extra. */
class TabHostActivity : BaseActivity() {
    /**
     * Throws if the fragment has not been added; onCreate adds it under this tag.
     */
    val tab: Fragment get() = supportFragmentManager.findFragmentByTag("tab")!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must name a Fragment class with a public no-argument constructor.
        val fragment = Class.forName(intent.getStringExtra("tab")!!).getDeclaredConstructor().newInstance() as Fragment
        // commitNow adds the fragment before onCreate returns, so tab works right after the
        // activity is opened.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "tab").commitNow()
    }
}

// Tall enough that every list row is laid out
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class MyJobsFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * Sets Singapore as the country, then stores a user with the given id.
     */
    private fun signIn(userId: String) {
        val users = app.generatedComponent().userRepository()
        users.updateCountry(Country.SG)
        users.updateUserInfo(UserInfo(userId = userId, accessToken = "a", refreshToken = "r"))
    }

    /**
     * Opens the host on the given tab class and returns the added fragment, cast to that class.
     */
    private fun <T : Fragment> show(tab: Class<T>): T {
        val intent = Intent(app, TabHostActivity::class.java).putExtra("tab", tab.name)
        @Suppress("UNCHECKED_CAST")
        return screens.open(TabHostActivity::class.java, intent).get().tab as T
    }

    private fun awaitText(text: String) = awaitMain { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Sends a raw request to the test server and returns the response body. Any body is sent as
     * JSON, and an error status makes reading the input stream throw.
     */
    private fun call(method: String, path: String, body: String? = null): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { out -> out.write(it.toByteArray()) }
        }
        return connection.inputStream.bufferedReader().readText()
    }

    @Test
    fun jobSavedFromItsDetailShowsInSavedJobsAndUnsavingTakesItOff() {
        signIn("user-1")
        // Opens the detail of job sg-1005 on the Singapore site.
        val detailIntent = Intent(app, JobDetailHostActivity::class.java).putExtra(
            "job_description",
            JobDetailArguments("sg-1005", null, "sg", SourcePage.SearchResult, Screen.SearchResults, null, null, false),
        )
        val detail = screens.open(JobDetailHostActivity::class.java, detailIntent)
        // Save is tapped only once the detail shows its content.
        awaitMain { detail.get().viewModel.getViewState().showContent }
        compose.onNodeWithText("Save").performClick()
        // The wait is on the server's saved jobs, not on the UI.
        awaitMain { server.myJobs().isSaved("user-1", "sg-1005") }
        // The detail screen is taken down before the tab opens.
        detail.pause().stop().destroy()

        show(MyJobsFragment::class.java)
        // The saved job shows as Accountant at Northwind Trading.
        awaitText("Accountant")
        compose.onNodeWithText("Northwind Trading").assertExists()

        // The card's bookmark unsaves the job, and the list loads again without it
        compose.onNode(isToggleable()).performClick()
        awaitMain { !server.myJobs().isSaved("user-1", "sg-1005") }
        awaitMain { compose.onAllNodes(hasText("Accountant")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun signedOutTabAsksToLogInAndOpensTheLogInScreen() {
        show(MyJobsFragment::class.java)
        awaitText("Log in")
        compose.onNodeWithText("Log in").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AuthenticationActivityCompose::class.java.name, started.component!!.className)
        assertEquals("SignIn", started.getStringExtra("reason"))
    }

    @Test
    fun appliedFilterShowsTheApplicationsWaitingForAVideoAnswer() {
        signIn("user-2")
        // User-2 has three applications: Software Engineer, Accountant and Senior Barista.
        show(MyJobsFragment::class.java).selectTab(JobsTab.AppliedJobs)
        awaitText("Software Engineer")
        compose.onNodeWithText("Accountant").assertExists()
        compose.onNodeWithText("Senior Barista").assertExists()

        // The filter lists each status with its count; Pending action keeps only Senior Barista.
        compose.onNodeWithText("All jobs").performClick()
        compose.onNodeWithText("Response submitted (1)").assertExists()
        compose.onNodeWithText("Pending action (1)").performClick()
        awaitMain { compose.onAllNodes(hasText("Accountant")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Senior Barista").assertExists()
        compose.onNodeWithText("Software Engineer").assertDoesNotExist()

        // Its button opens the video answer to that application
        compose.onNodeWithText("Start video").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(VideoRecordingResponseActivity::class.java.name, started.component!!.className)
        // The extra carries the pending application's job, sg-1004.
        assertEquals("sg-1004", started.getStringExtra(VideoRecordingResponseActivity.EXTRA_JOB_ID))
    }

    @Test
    fun aTabsReminderIsMarkedSeenOnlyAfterTheTabStayedInView() {
        signIn("user-1")
        // Saved directly on the server, so the app has not yet seen this job.
        call("PUT", "users/user-1/saved_jobs/sg-1006?siteId=sg")
        val fragment = show(MyJobsFragment::class.java)
        val reminders: RemindersViewModel by fragment.viewModels()
        // The job saved is new to the user; the applications have nothing new
        awaitMain { reminders.reminderState.value.savedJobs }
        assertFalse(reminders.reminderState.value.appliedJobs)
        // At 1.5 s in view, the reminder is still shown and the server's lastId is saved-sg-1006.
        // After 1 s more, the reminder clears and lastId becomes empty.
        compose.mainClock.advanceTimeBy(1500)
        assertTrue(reminders.reminderState.value.savedJobs)
        assertTrue(call("GET", "users/user-1/reminders?siteId=sg").contains("\"lastId\":\"saved-sg-1006\""))

        compose.mainClock.advanceTimeBy(1000)
        awaitMain { !reminders.reminderState.value.savedJobs }
        awaitMain { call("GET", "users/user-1/reminders?siteId=sg").contains("\"lastId\":\"\"") }
    }

    @Test
    fun alertRunsAsASearchAndItsEmailToggleRollsBackWhenTheApiRefusesIt() {
        signIn("user-1")
        // The alert is created on the server with e-mail off; its id is read from the JSON answer.
        val created = call("POST", "users/user-1/alerts", """{"siteId":"sg","keywords":"barista","location":"Jurong East","emailEnabled":false}""")
        val id = Regex("\"id\":\"([^\"]+)\"").find(created)!!.groupValues[1]
        val alerts: AlertsViewModel by show(AlertsFragment::class.java).viewModels()
        // Throws unless the state is Content with exactly one alert.
        fun shownEmailEnabled() = (alerts.viewState as AlertsViewModel.ViewState.Content).alerts.single().alert.isEmailEnabled
        awaitMain { alerts.viewState is AlertsViewModel.ViewState.Content }
        awaitText("Barista jobs in Jurong East")
        // The switch is found by its content description: the alert id followed by "e-mail".
        val toggle = compose.onNodeWithContentDescription("$id e-mail")
        toggle.assertIsOff()
        // Tapping the alert runs its search
        compose.onNodeWithText("Barista jobs in Jurong East").performClick()
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        // The search that starts carries the alert's location in its PARAMS extra.
        assertEquals("Jurong East", shadowOf(app).nextStartedActivity.getParcelableExtra<SearchInputs>("PARAMS")!!.searchParams.location)

        // Taken off elsewhere, the alert can no longer be changed: the switch goes back
        assertTrue(server.alerts().remove("user-1", id))
        toggle.performClick()
        // The switch goes back once the API refused the change (its move at once is too quick to catch here)
        awaitMain { !shownEmailEnabled() }
        // The refused change did not bring the alert back on the server.
        assertTrue(server.alerts().alerts("user-1").none { it.get("id").asString == id })
    }

    /**
     * Signs user-2 in and waits until the applied list shows and the saved list has left Loading,
     * then signs out. The prompt to log in must replace the lists, and the saved jobs state must
     * become NeedsAuth.
     */
    private fun signOutAfterTheListsLoaded() {
        signIn("user-2")
        val fragment = show(MyJobsFragment::class.java)
        fragment.selectTab(JobsTab.AppliedJobs)
        awaitText("Software Engineer")
        val saved: SavedJobsViewModel by fragment.viewModels()
        awaitMain { saved.viewState.value != JobsUiState.Loading }
        app.generatedComponent().userRepository().updateUserInfo(null)
        awaitText("Log in")
        compose.onNodeWithText("Software Engineer").assertDoesNotExist()
        assertEquals(JobsUiState.NeedsAuth, saved.viewState.value)
    }

    @Test
    fun signingOutAfterTheListsLoadedAsksToLogInAgainWithVideoScreening() = signOutAfterTheListsLoaded()

    @Test
    fun signingOutAfterTheListsLoadedAsksToLogInAgainWithoutVideoScreening() {
        // Set for this test only and cleared in finally, so the other tests run with it unset.
        System.setProperty("stubs.remoteConfig.video_screening", "false")
        try {
            signOutAfterTheListsLoaded()
        } finally {
            System.clearProperty("stubs.remoteConfig.video_screening")
        }
    }

    @Test
    fun videoBannerGoesOnceTheAnswerAskedForIsSent() {
        signIn("user-1")
        // Vietnam replaces Singapore, for the application vn-1039 that asks for a video answer.
        app.generatedComponent().userRepository().updateCountry(Country.VN)
        val fragment = show(MyJobsFragment::class.java)
        fragment.selectTab(JobsTab.AppliedJobs)
        val banner = "An employer asked you for a video answer: record it from the job's card."
        awaitText(banner)
        // The answer is sent straight to the server, not through the app.
        call("PUT", "users/user-1/applications/vn-1039/video", "video")
        // The list loads again, as when its page comes back into view
        val applied: AppliedJobsViewModel by fragment.viewModels()
        applied.observeUserId()
        awaitText("Video answer sent")
        compose.onNodeWithText(banner).assertDoesNotExist()
    }

    @Test
    fun signingOutWhileTheAlertsLoadAsksToLogIn() {
        val alerts: AlertsViewModel by show(AlertsFragment::class.java).viewModels()
        // The lock on the server object is held across the sign-in and the idle; leaving the block
        // lets the waiting call answer.
        synchronized(server) {
            // The alerts start loading, and their call waits for the API until the state is shown
            signIn("user-1")
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Their answer has come back but has not reached the view model yet
        repeat(1000) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(10) }
        // Signing out happens before the answer is processed, and the view model must still end
        // unauthenticated rather than show the loaded alerts.
        app.generatedComponent().userRepository().updateUserInfo(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alerts.viewState is AlertsViewModel.ViewState.Unauthenticated)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
