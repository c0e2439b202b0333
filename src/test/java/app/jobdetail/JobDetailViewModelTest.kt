/*
 * Drives JobDetailViewModel through a host activity that renders JobDetailScreen and passes each
 * click straight to the view model. A stub API server shared by the whole class supplies the jobs
 * and records saved jobs. `open` starts a screen for a job and waits for its content, closing any
 * earlier screen first. The tests check that saving asks for sign-in before it reaches the server,
 * that saved state survives a reload, and that the salary suggestion appears and where.
 */
package app.jobdetail

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import auth.RequestAuthInterimEvent
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.presentation.activities.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics
import jobdetailui.JobDetailScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import state.JobDetailEffect
import theme.PdpaSurface
import viewstate.JobDetailItem
import testing.Screens
import testing.awaitMain
import testing.ApiRule
import org.junit.ClassRule

/** The job detail screen as the app's activity shows it, opened with its "job_description" extra. */
class JobDetailHostActivity : BaseActivity() {
    /**
     * `viewModels` scopes the view model to this activity, so each opened screen gets its own.
     */
    val viewModel: JobDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface(isDashboardPage = false) {
                // The callbacks are method references, so clicks found by the compose rule reach
                // the view model as they would from the app's screen.
                JobDetailScreen(
                    onBackClick = viewModel::goBack,
                    onShareClick = viewModel::shareJobDetail,
                    onReportClick = viewModel::reportJob,
                    onApplyClick = viewModel::onApplyClicked,
                    onSaveClick = viewModel::onSaveJobClicked,
                    onRelatedSearchClick = viewModel::onSearchParamsChanged,
                    viewState = viewModel.getViewState(),
                )
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class JobDetailViewModelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
    /**
     * The one screen now open, kept so `open` can close it before starting the next.
     */
    private var shown: ActivityController<JobDetailHostActivity>? = null

    private fun open(jobId: String, siteId: String): JobDetailViewModel {
        // Only the job id and site id vary between tests; the other arguments are fixed.
        val intent = Intent(app, JobDetailHostActivity::class.java).putExtra(
            "job_description",
            JobDetailArguments(jobId, null, siteId, SourcePage.SearchResult, Screen.SearchResults, null, null, false),
        )
        // One detail screen is shown at a time, as the activity brings itself to the front
        shown?.close()
        shown = screens.open(JobDetailHostActivity::class.java, intent)
        val viewModel = shown!!.get().viewModel
        // Returns only once the first load has content to show, so nodes such as the title exist.
        awaitMain { viewModel.getViewState().showContent }
        return viewModel
    }

    @Test
    fun saveWaitsForSignInThenReloadShowsSavedAndUnsaveClearsIt() = runBlocking {
        val viewModel = open("sg-1003", "sg")
        compose.onNodeWithText("Barista").assertExists()
        assertFalse(viewModel.getViewState().isSaved)

        // The user is signed out, so the click does not save. The view model emits a sign-in
        // request first.
        compose.onNodeWithText("Save").performClick()
        // Fails if no effect arrives within one second.
        val effect = withTimeout(1_000) { viewModel.getEventFlow().first() }
        assertEquals(JobDetailEffect.RequestAuth(RequestAuthInterimEvent.AuthReason.SaveJob), effect)
        // The server has no saved job yet, so the save waits on sign-in.
        assertFalse(server.myJobs().isSaved("user-1", "sg-1003"))

        // Signing in alone lets the pending save go ahead; Save is not clicked again.
        app.generatedComponent().userRepository().updateUserInfo(UserInfo(userId = "user-1", accessToken = "a", refreshToken = "r"))
        // The save is reported once the API took it and the job's state is stored
        val analytics = FirebaseAnalytics.getInstance(app)
        awaitMain { analytics.loggedEvents().any { it.key == "save_job" && it.value.getString("event_param") == "saved" } }
        assertTrue(server.myJobs().isSaved("user-1", "sg-1003"))
        assertTrue(viewModel.getViewState().isSaved)

        // A fresh screen for the same job reads the saved state back.
        val reloaded = open("sg-1003", "sg")
        assertTrue(reloaded.getViewState().isSaved)
        // The button now reads Saved, and clicking it unsaves the job, on the server first and
        // then in the screen's state.
        compose.onNodeWithText("Saved").performClick()
        awaitMain { !server.myJobs().isSaved("user-1", "sg-1003") }
        awaitMain { !reloaded.getViewState().isSaved }
    }

    @Test
    fun salarySuggestionFromTheSiteJobsComesBeforeRelatedSearchesOnAustralianJobsOnly() {
        val viewModel = open("au-1019", "au")
        // The suggestion may arrive after the content, so the test waits for it.
        awaitMain { viewModel.getViewState().items.any { it is JobDetailItem.SalarySuggestion } }
        val items = viewModel.getViewState().items
        val suggestion = items.filterIsInstance<JobDetailItem.SalarySuggestion>().single().viewState
        // Barista 1,800-2,400 and Senior Barista 2,800-3,400 a month: midpoints 2,100 and 3,100
        assertEquals("Barista", suggestion.roleTitle)
        // The range runs from the lowest minimum, 1,800, to the highest maximum, 3,400.
        assertEquals("A$1,800 - A$3,400", suggestion.range)
        // The median of the midpoints: (2,100 + 3,100) / 2 = 2,600.
        assertEquals("A$2,600", suggestion.median)
        // The suggestion sits directly before the related searches title.
        assertEquals(items.indexOf(JobDetailItem.RelatedSearchesTitle) - 1, items.indexOfFirst { it is JobDetailItem.SalarySuggestion })

        val singapore = open("sg-1003", "sg")
        // Lets pending loads finish, so a late suggestion would show up before the assertion that
        // there is none.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(singapore.getViewState().items.none { it is JobDetailItem.SalarySuggestion })
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
