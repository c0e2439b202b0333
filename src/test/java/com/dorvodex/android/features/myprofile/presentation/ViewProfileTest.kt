/*
 * Shows the profile tab's view fragment in a bare host activity. It checks that user-1's profile
 * appears and that the roles picked in the role editor are capped at five and saved to the API.
 * Compose's clock is driven by hand through waitFor, roles are tapped by name, and the stored
 * roles are read back with a ProfileService built from the app's ApiModule. The view model's
 * reloaded list is also compared.
 */
package com.dorvodex.android.features.myprofile.presentation

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.myprofile.roles.ProfileViewState
import androidx.test.core.app.ApplicationProvider
import app.di3.ApiModule
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.presentation.activities.BaseActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import profile.ViewProfileViewModel
import profile.repository.ProfileService
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

/** An activity that shows one fragment of the profile tab. */
class ProfileHostActivity : BaseActivity() {
    /**
     * commitNow attaches the fragment synchronously, so its view model can be fetched as soon as
     * show returns.
     */
    fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class ViewProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val preferences = ApplicationProvider.getApplicationContext<DorvodexApp>().generatedComponent().appPreferences()

    /**
     * Each poll idles the main looper for 50 ms and moves Compose's hand-driven clock one frame;
     * the wait gives up after 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.mainClock.advanceTimeByFrame()
        condition()
    }

    /**
     * True when at least one node shows the exact text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun profileShowsAndTheMatchingRolesPickedAreSavedUpToFive() {
        // The loading spinner animates for ever, so the test drives Compose's clock a frame at a time.
        compose.mainClock.autoAdvance = false
        preferences.setSiteId(Country.SG.siteId)
        preferences.setUserInfo(UserInfo(userId = "user-1", accessToken = server.issueToken("user-1"), refreshToken = "r"))
        val fragment = ViewProfileFragment()
        screens.open(ProfileHostActivity::class.java).get().show(fragment)
        val viewModel = ViewModelProvider(fragment)[ViewProfileViewModel::class.java]
        // The profile is awaited before the screen is read.
        waitFor { viewModel.roleSelectionState.profile is ProfileViewState.Content }
        waitFor { shown("Alex Tan") }

        compose.onNodeWithText("Edit roles").performClick()
        waitFor { shown("Accountant") }
        // Five roles are tapped on top of the one user-1's profile already holds, and the limit
        // note is expected afterwards.
        listOf("Accountant", "Accounts Clerk", "Android Developer", "Auditor", "Barista")
            .forEach { compose.onNodeWithText(it).performClick() }
        waitFor { shown("You can choose up to 5 roles.") }
        compose.onNodeWithText("Done").performClick()

        val profiles = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(preferences), it.provideGson()) }
            .create(ProfileService::class.java)
        fun storedRoles() = runBlocking { profiles.getProfile().data.attributes.roles.orEmpty().map { it.roleId } }
        // The stored list keeps the existing software-engineer role first, then the first four
        // taps in order. Barista, the fifth tap, is left out, so the total is five.
        waitFor { storedRoles().size == 5 }
        assertEquals(listOf("software-engineer", "accountant", "accounts-clerk", "android-developer", "auditor"), storedRoles())
        // The view model's reloaded list has its own order, which differs from the API's, so the
        // two are checked separately.
        val expected = listOf("Software Engineer", "Android Developer", "Accountant", "Accounts Clerk", "Auditor")
        waitFor { (viewModel.roleSelectionState.profile as? ProfileViewState.Content)?.content?.myIndustries == expected }
    }

    /**
     * The static class rule starts the fake API before any test instance is built; server gives
     * the tests its token issuer.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
