/*
 * Robolectric tests of how the app reaches its navigation shell and handles links, on a tall
 * screen. The first test marks onboarding done, opens the router with the package's launcher
 * intent, waits until the router finishes, and then opens the shell with the intent the router
 * started. It then selects each bottom-navigation item in turn and checks which fragment fills the
 * main container. The second test opens the shell with a job link and checks the detail activity
 * it starts. Both tests use the class-wide api rule in the companion object.
 */
package com.dorvodex.android.presentation.activities

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import app.jobdetail.JobDetailArguments
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.R
import com.dorvodex.android.features.evleren.presentation.EvleRenFragment
import com.dorvodex.android.features.home.presentation.HomeFragmentContainer
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.myjobs.presentation.MyJobsFragment
import com.dorvodex.android.features.onplatform.presentation.OnPlatformMatchingFragment
import com.dorvodex.android.features.quanoza.presentation.AlertsFragment
import com.dorvodex.android.features.splash.presentation.RouterActivity
import com.dorvodex.android.presentation.myprofile.MyProfileFragmentContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiRule
import testing.Screens
import testing.awaitFrames

@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class NavigationActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    private fun <A : android.app.Activity> open(type: Class<A>, intent: Intent): A = screens.open(type, intent).get()

    /**
     * Hands the predicate to awaitFrames on the compose rule. Here it waits until the router is
     * finishing.
     */
    private fun await(done: () -> Boolean) = compose.awaitFrames(done)

    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theLauncherOpensTheShellWhoseTabsShowTheirScreens() {
        // Onboarding is marked complete before the router runs, because the test expects the
        // router's next started activity to be the shell.
        app.generatedComponent().appPreferences().setOnboardingCompleted(true)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val router = open(RouterActivity::class.java, launcher)
        // The router's started intent is read only after it is finishing, so the intent is already
        // queued.
        await { router.isFinishing }
        // nextStartedActivity is the intent the router started. The shell is opened with exactly
        // that intent, so its data and extras reach the shell unchanged.
        val shell = open(NavigationActivity::class.java, shadowOf(router).nextStartedActivity)

        // The jobs tab is on-platform matching or local jobs, as the feature flag says
        val tabs = mapOf(
            R.id.navigation_home to setOf(HomeFragmentContainer::class.java),
            R.id.navigation_jobs to setOf(OnPlatformMatchingFragment::class.java, EvleRenFragment::class.java),
            R.id.navigation_saved_jobs to setOf(MyJobsFragment::class.java),
            R.id.navigation_saved_alerts to setOf(AlertsFragment::class.java),
            R.id.navigation_profile to setOf(MyProfileFragmentContainer::class.java),
        )
        tabs.forEach { (tab, fragments) ->
            shell.binding.navigation.selectedItemId = tab
            // Running the main looper lets the fragment transaction started by the selection
            // complete before the container is read.
            shadowOf(Looper.getMainLooper()).idle()
            val shown = shell.supportFragmentManager.findFragmentById(R.id.main_fragment_container)
            // A tab passes when the shown fragment's class is one in its set. A null fragment
            // fails, because a null class never equals a class in the set. The message names the
            // tab id and what was shown.
            assertTrue("$tab shows $shown", fragments.any { it == shown?.javaClass })
        }
    }

    @Test
    fun aDeepLinkToAJobOpensItsDetail() {
        val link = Intent(app, NavigationActivity::class.java).setData(Uri.parse("https://vn.jobsearch.example/job/vn-1037"))
        val shell = open(NavigationActivity::class.java, link)
        // Runs the main looper so the shell handles the link and starts the detail before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = shadowOf(shell).nextStartedActivity
        assertEquals(JobDetailActivity::class.java.name, detail.component?.className)
        // The job id is the last path segment of the link. It arrives as JobDetailArguments under
        // the job_description extra.
        assertEquals("vn-1037", detail.getParcelableExtra<JobDetailArguments>("job_description")?.jobId)
    }

    companion object {
        /**
         * As a ClassRule on a JvmStatic companion property, the api rule wraps the whole class
         * rather than each test.
         */
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
