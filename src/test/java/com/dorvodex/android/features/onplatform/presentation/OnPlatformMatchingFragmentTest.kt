/*
 * Opens the on-platform matching tab for user-1 and checks which matched jobs show. It also checks
 * that applying with the profile is stored by the fake API and that tapping a match starts the job
 * detail. Sign-in goes through the user repository, and awaitText polls through awaitMain until a
 * node with the text exists.
 */
package com.dorvodex.android.features.onplatform.presentation

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.myjobs.presentation.TabHostActivity
import com.dorvodex.android.ng.domain.Country
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiRule
import testing.Screens
import testing.awaitMain

@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class OnPlatformMatchingFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * Polls until any node, merged or not, shows the exact text.
     */
    private fun awaitText(text: String) = awaitMain { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theJobsOfTheProfilesRolesShowAndApplyingToOneIsStored() {
        val users = app.generatedComponent().userRepository()
        users.updateCountry(Country.SG)
        users.updateUserInfo(UserInfo(userId = "user-1", accessToken = api.server.issueToken("user-1"), refreshToken = "r"))
        // The "tab" extra names the fragment class that TabHostActivity hosts.
        val intent = Intent(app, TabHostActivity::class.java).putExtra("tab", OnPlatformMatchingFragment::class.java.name)
        screens.open(TabHostActivity::class.java, intent)

        // Alex's profile names the role Software Engineer: the newest match first, no other role's jobs
        awaitText("Senior Software Engineer")
        // The Software Engineer match is shown, while a job of another role is absent.
        compose.onNodeWithText("Software Engineer").assertExists()
        compose.onNodeWithText("Senior Barista").assertDoesNotExist()

        // Taps the first of the apply buttons. Afterwards user-1's stored applications must be
        // exactly vn-1039 and sg-1002.
        compose.onAllNodesWithText("Apply with profile")[0].performClick()
        awaitText("Applied")
        assertEquals(setOf("vn-1039", "sg-1002"), api.server.myJobs().applications("user-1").keys)

        // A match opens its job detail
        compose.onNodeWithText("Software Engineer").performClick()
        // The job detail start is looked for on the application's shadow, and its target class is
        // then checked.
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(JobDetailActivity::class.java.name, started.component!!.className)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
