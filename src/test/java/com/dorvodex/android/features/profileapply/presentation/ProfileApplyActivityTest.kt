/*
 * Covers the profile-apply screen. An incomplete profile is sent to the profile form, a complete
 * one applies from the job detail through to the survey and back, and a refused application
 * returns the screen to its form. Users sign in through the user repository with tokens from the
 * class's fake server, whose myJobs record shows the stored applications. openApply builds its
 * intent with the screen's own ApplyContract. The second test instead opens the intent the detail
 * started for a result and hands the result back to the detail.
 */
package com.dorvodex.android.features.profileapply.presentation

import android.content.Intent
import androidx.activity.viewModels
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.di3.ApiModule
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileActivity
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import profile.apply.ApplyParams
import profile.apply.ProfileApplyViewModel as ApplyViewModel
import profile.repository.PhoneBody
import profile.repository.ProfileAttributes
import profile.repository.ProfileRequest
import profile.repository.ProfileService
import state.ProfileFields
import testing.ApiRule
import testing.Screens
import testing.awaitMain

@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class ProfileApplyActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * Sets the country before the user info, then signs in with a token the fake server issued for
     * that user.
     */
    private fun signIn(userId: String) {
        val users = app.generatedComponent().userRepository()
        users.updateCountry(Country.SG)
        users.updateUserInfo(UserInfo(userId = userId, accessToken = api.server.issueToken(userId), refreshToken = "r"))
    }

    /** What the job detail's apply button opens for the job [jobId]. */
    private fun openApply(jobId: String) = screens.open(
        ProfileApplyActivity::class.java,
        ProfileApplyActivity.ApplyContract().createIntent(
            app,
            ApplyParams(jobId, "Software Engineer", "Harbour Tech", "Singapore", true, Country.SG.siteId, SourcePage.JobDetail, false, null, null),
        ),
    ).get()

    @Test
    fun anIncompleteProfileIsSentToTheProfileForm() {
        signIn("user-2")
        val preferences = app.generatedComponent().appPreferences()
        // Uses the app's own client and preferences, so the update below is made as the signed-in
        // user-2.
        val profiles = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(preferences), it.provideGson()) }
            .create(ProfileService::class.java)
        // Names and a phone, but no address
        runBlocking { profiles.update(ProfileRequest(ProfileAttributes("Sam", "Lee", phone = PhoneBody("65", "81234567", "sg")))) }

        // The profile stored above has no address, which the apply screen treats as incomplete.
        val activity = openApply("sg-1002")

        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        // The screen opens the profile form instead of applying. user-2 still holds only its three
        // earlier applications, with no sg-1002.
        assertEquals(CreateEditProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(setOf("sg-1001", "sg-1005", "sg-1004"), api.server.myJobs().applications("user-2").keys)
    }

    @Test
    fun aCompleteProfileAppliesFromTheDetailWhichThenShowsTheApplication() {
        signIn("user-1")
        // start is called with the application context, so it needs FLAG_ACTIVITY_NEW_TASK. The
        // intent it records is then opened as a real activity.
        JobDetailActivity.start(app, "vn-1033", null, Country.VN.siteId, false, SourcePage.SearchResult, Screen.SearchResults, flags = Intent.FLAG_ACTIVITY_NEW_TASK)
        val detail = screens.open(JobDetailActivity::class.java, shadowOf(app).nextStartedActivity).get()
        // Robolectric also lists the detail's own start among the starts for a result
        shadowOf(app).clearNextStartedActivities()
        awaitMain { compose.onAllNodes(hasText("You have not applied yet")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Apply") and hasClickAction()).performClick()
        // The apply button starts the apply screen for a result. That same intent is opened and
        // later used again to route the result back to the detail.
        awaitMain { shadowOf(detail).peekNextStartedActivityForResult() != null }
        val applying = shadowOf(detail).nextStartedActivityForResult.intent
        val activity = screens.open(ProfileApplyActivity::class.java, applying).get()

        awaitMain { compose.onAllNodes(hasText("Apply with profile") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Apply with profile") and hasClickAction()).performClick()

        // The application is stored first, then the screen sets result code 1 with the applied
        // job's id as an extra.
        awaitMain { api.server.myJobs().applications("user-1").containsKey("vn-1033") }
        awaitMain { shadowOf(activity).resultCode == 1 }
        assertEquals("vn-1033", shadowOf(activity).resultIntent.getStringExtra("RESULT_ARG_APPLIED_JOB_ID"))

        // Then the survey; skipping it closes the screen
        awaitMain { compose.onAllNodes(hasText("How likely", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Skip") and hasClickAction()).performClick()
        awaitMain { activity.isFinishing }

        // Back on the detail, the success reloads the job and opens nothing more
        shadowOf(detail).receiveResult(applying, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Once it has the result, the detail shows the applied state, and no further screen is
        // started for a result.
        awaitMain { compose.onAllNodes(hasText("You applied for this job")).fetchSemanticsNodes().isNotEmpty() }
        assertNull(shadowOf(detail).nextStartedActivityForResult)
    }

    @Test
    fun aRefusedApplicationShowsTheProfileToApplyWithAgain() {
        signIn("user-1")
        // Alex applied for this job before, so the API refuses it
        val model: ApplyViewModel by openApply("vn-1039").viewModels()
        val apply = hasText("Apply with profile") and hasClickAction()
        awaitMain { compose.onAllNodes(apply).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(apply).performClick()
        // Straight after the click the state is Submitting. Once the refusal is handled it returns
        // to Content, with the apply button still there.
        assertEquals(ProfileFields.Submitting, model.viewState)

        awaitMain { model.viewState is ProfileFields.Content }
        compose.onNode(apply).assertExists()
    }

    /**
     * A class rule, so the fake API is up before each test signs in with its tokens.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
