/*
 * Drives the profile create and edit screen under Robolectric against the fake API held by the
 * class-wide ApiRule. The tests cover field validation, resume upload limits, the address field,
 * work-rights defaults and an edited work experience surviving a recreated activity. Each test
 * opens the screen, gets its view model through ViewModelProvider, and then either taps Compose
 * nodes or calls the view model directly. waitFor pumps the main looper until an asynchronous
 * state shows up. What the API has stored is read back through a ProfileService built from the
 * app's own ApiModule and preferences.
 */
package com.dorvodex.android.features.myprofile.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.di3.ApiModule
import app.myprofile.roles.CreateEditProfileState
import app.myprofile.roles.ResumeViewState
import app.profile.model.Gender
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.R
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Country
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import profile.ProfileItem
import profile.repository.ProfileService
import retrofit2.HttpException
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

@RunWith(RobolectricTestRunner::class)
class CreateEditProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
    /**
     * The app's own preferences, so the sign-in written here is what the screens and the
     * ProfileService client below are built from.
     */
    private val preferences = app.generatedComponent().appPreferences()

    /**
     * Runs as each test instance is built, so every test starts on the Singapore site signed in as
     * user-2. The first test expects user-2 to have no stored profile yet.
     */
    init {
        preferences.setSiteId(Country.SG.siteId)
        preferences.setUserInfo(UserInfo(userId = "user-2", accessToken = server.issueToken("user-2"), refreshToken = "r"))
    }

    /**
     * Built the same way the app builds its client, from the same preferences; the tests use it to
     * see what the API holds, not to drive the screen.
     */
    private val profiles = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(preferences), it.provideGson()) }
        .create(ProfileService::class.java)

    /**
     * Opens the screen as a new profile using the result contract's own intent. It then waits
     * until uiState is Content, so callers can cast it without racing the first load.
     */
    private fun openForm(): CreateEditProfileViewModel {
        val intent = CreateEditProfileActivity.EditResultContract().createIntent(app, CreateEditProfileActivity.Args(isNewProfile = true))
        val activity = screens.open(CreateEditProfileActivity::class.java, intent).get()
        val viewModel = ViewModelProvider(activity)[CreateEditProfileViewModel::class.java]
        waitFor { viewModel.uiState is CreateEditProfileState.Content }
        return viewModel
    }

    /**
     * waitUntil polls for up to 5 seconds. Each poll idles the main looper for 50 ms of its clock,
     * so that work posted to the main thread, such as the view model's updates, can run before the
     * condition is checked again.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    /**
     * Switches to user-1, whose profile the API already holds; tests that expect saved data call
     * this before opening the screen.
     */
    private fun signInWithProfile() =
        preferences.setUserInfo(UserInfo(userId = "user-1", accessToken = server.issueToken("user-1"), refreshToken = "r"))

    private fun content(form: CreateEditProfileViewModel) = form.uiState as CreateEditProfileState.Content

    /**
     * runCatching turns an HTTP failure into a failed Result. A 404 before saving can then be
     * inspected, and polled for success, without the call throwing.
     */
    private fun storedProfile() = runBlocking { runCatching { profiles.getProfile() } }

    @Test
    fun missingFieldIsShownAndNothingIsSentThenAValidProfileIsSavedAndReloaded() {
        val form = openForm()
        // The save button is the last item of a lazy column and may not be composed yet, so the
        // list is scrolled to it before the click.
        compose.onNodeWithTag("profile_create_edit_lazy_column").performScrollToNode(hasTestTag("profile_create_edit_button"))
        compose.onNodeWithTag("profile_create_edit_button").performClick()
        // Both the state's fieldErrors and the rendered "Required" text are awaited, so the error
        // must reach both the view model and the screen.
        waitFor { (form.uiState as CreateEditProfileState.Content).fieldErrors != null }
        waitFor { compose.onAllNodesWithText("Required").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(R.string.ui_condition_required, (form.uiState as CreateEditProfileState.Content).firstName.header.error)
        // The API still answers 404 for user-2's profile, showing the refused save sent nothing.
        assertEquals(404, (storedProfile().exceptionOrNull() as HttpException).code())

        form.updateFirstName("Sam")
        form.updateLastName("Lee")
        form.updatePhone("8123 4567")
        // Address suggestions arrive asynchronously after the query changes; only a Match
        // suggestion can be selected, hence the cast on the first one.
        form.onAddressQueryChanged("orchard road")
        waitFor { form.addressSuggestions.isNotEmpty() }
        form.onAddressMatchSelected(form.addressSuggestions.first() as addresssearch.AddressSuggestion.Match)
        form.updateDate(LocalDate.of(1995, 5, 20))
        form.updateGender(Gender.Female)
        form.onSaveClicked()
        // Saving is asynchronous, so the test polls the API until the profile exists.
        waitFor { storedProfile().isSuccess }

        // A fresh screen for the same user loads from the API and shows the saved name and the
        // chosen match's full address.
        val reloaded = openForm()
        val content = reloaded.uiState as CreateEditProfileState.Content
        assertEquals("Sam", content.firstName.header.value)
        assertEquals("Orchard Road, Orchard, Singapore 238801", content.address.header.value)
    }

    @Test
    fun resumeTooLargeOrOfAnotherFormatIsRefused() {
        val form = openForm()
        // Writes a file of zero bytes with the given name and size to the cache dir, hands its
        // file Uri to the view model, and returns the resume state once it is no longer Uploading.
        fun upload(name: String, size: Int): ResumeViewState {
            val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(size)) }
            form.onResumeSelected(Uri.fromFile(file))
            waitFor { (form.uiState as CreateEditProfileState.Content).resumeViewState !is ResumeViewState.Uploading }
            return (form.uiState as CreateEditProfileState.Content).resumeViewState
        }
        // A 3 MiB PDF gets the size error. The two 100-byte files hold the same zero bytes, so
        // only the name separates the refused notes.txt from the attached cv.pdf.
        assertEquals(ResumeViewState.Empty(R.string.profile_resume_error_size), upload("big.pdf", 3 * 1024 * 1024))
        assertEquals(ResumeViewState.Empty(R.string.profile_resume_error_format), upload("notes.txt", 100))
        assertTrue(upload("cv.pdf", 100) is ResumeViewState.Attached)
    }

    @Test
    fun theSavedAddressStaysAfterFocusAndAShortAddressIsKept() {
        signInWithProfile()
        val form = openForm()
        // Focusing the field and leaving it without typing keeps user-1's saved address; a later
        // three-letter query is shown as typed.
        form.onAddressFieldFocused()
        form.onAddressFocusLost()
        assertEquals("Tanjong Pagar, Singapore", content(form).address.header.value)
        form.onAddressQueryChanged("Hue")
        assertEquals("Hue", content(form).address.header.value)
    }

    @Test
    fun ownCitizenshipLeavesTheRightToWorkUnansweredAndAForeignOneAsksForSponsorship() {
        val form = openForm()
        // The site is Country.SG, set in init: "sg" leaves the work-rights choice unselected,
        // while "au" preselects sponsorship.
        form.updateCountry("sg")
        assertEquals(null, content(form).workRightsChoice.selectedId)
        form.updateCountry("au")
        assertEquals(R.id.profile_work_rights_sponsorship, content(form).workRightsChoice.selectedId)
    }

    @Test
    fun aWorkExperienceEditedAcrossRecreationReplacesTheEntryItWasOpenedFor() {
        signInWithProfile()
        // Default Args rather than isNewProfile = true, as user-1's existing profile is edited
        // here.
        val intent = CreateEditProfileActivity.EditResultContract().createIntent(app, CreateEditProfileActivity.Args())
        val before = screens.open(CreateEditProfileActivity::class.java, intent)
        val form = ViewModelProvider(before.get())[CreateEditProfileViewModel::class.java]
        // The editor's industries are awaited too, before an experience is loaded into it.
        waitFor { form.uiState is CreateEditProfileState.Content && form.workExperienceViewModel.getUiState().industries.isNotEmpty() }
        val barista = ProfileItem.WorkExperience("Kopi Co", "hospitality", "barista", "Barista", Instant.parse("2019-01-01T00:00:00Z"), true, null, null)
        // The barista entry is appended after user-1's existing entry and opened in the editor at
        // index 1. It is then renamed without being saved.
        form.addWorkExperience(barista)
        form.workExperienceViewModel.loadExperience(Locale.getDefault(), 1, barista)
        form.workExperienceViewModel.setJobTitle("Head Barista")

        // The process is gone: a new activity and view model start from the saved state.
        val state = Bundle().also { before.saveInstanceState(it) }
        // setup(state) takes a second activity through its whole start-up from the first one's
        // saved bundle. The restored editor must then replace entry 1: the list ends as Software
        // Engineer and Head Barista, with no Barista left.
        val after = Robolectric.buildActivity(CreateEditProfileActivity::class.java, intent).setup(state)
        try {
            val restored = ViewModelProvider(after.get())[CreateEditProfileViewModel::class.java]
            waitFor { restored.uiState is CreateEditProfileState.Content }
            restored.workExperienceViewModel.updateExperience()
            waitFor {
                content(restored).workExperiences.experiences.map { it.experience.jobTitle } == listOf("Software Engineer", "Head Barista")
            }
        } finally {
            // This activity is built directly rather than through Screens, so it is closed here
            // even when the wait fails.
            after.close()
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
