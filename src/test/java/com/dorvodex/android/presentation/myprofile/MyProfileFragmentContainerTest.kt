/*
 * Robolectric tests of the profile tab hosted in TabHostActivity. openTab sets the country to SG
 * and logs in with the given credentials, running the login flow to its last emission. It then
 * opens the host with the container's class name in the tab extra. tap waits until a node with the
 * text exists and then clicks it. One test reaches ViewProfileFragment and signs out. The other
 * checks that, for the second account, tapping My profile starts CreateEditProfileActivity for a
 * result.
 */
package com.dorvodex.android.presentation.myprofile

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.myjobs.presentation.TabHostActivity
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileActivity
import com.dorvodex.android.features.myprofile.presentation.ViewProfileFragment
import com.dorvodex.android.ng.domain.Country
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@Config(qualifiers = "w360dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class MyProfileFragmentContainerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
    private val component = app.generatedComponent()

    private fun openTab(email: String, password: String): TabHostActivity {
        component.userRepository().updateCountry(Country.SG)
        // runBlocking with last() waits for the login flow to complete, so the session exists
        // before the tab opens. last() throws if the flow emits nothing.
        runBlocking { component.loginUserUseCase().execute(email, password).last() }
        // The tab extra carries the fully qualified class name of the fragment the host is to
        // show.
        val intent = Intent(app, TabHostActivity::class.java).putExtra("tab", MyProfileFragmentContainer::class.java.name)
        return screens.open(TabHostActivity::class.java, intent).get()
    }

    private fun tap(text: String) {
        // Waiting first matters, because onNodeWithText fails at once when no node, or more than
        // one node, has the text.
        awaitMain { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun profileOpensInTheTabAndSignOutTurnsTheTabBackToLogIn() {
        // The cast fails the test if the host shows another fragment type.
        val container = openTab("alex.tan@mail.example", "harbour-2024").tab as MyProfileFragmentContainer
        tap("My profile")
        awaitMain { container.hasFragment(ViewProfileFragment::class) }

        // Pops the child that the My profile tap brought up, returning to the container's own
        // content before Sign out is looked for.
        container.popChildFragment()
        tap("Sign out")
        awaitMain { compose.onAllNodes(hasText("Log in")).fetchSemanticsNodes().isNotEmpty() }
        // Besides the screen showing Log in again, the repository must report no session.
        assertFalse(component.userRepository().isLoggedIn())
    }

    @Test
    fun aUserWithoutAProfileIsTakenToTheProfileForm() {
        val host = openTab("sam.lee@mail.example", "lantern-77")
        tap("My profile")
        // peek leaves the intent in the queue, so the next line can still take it.
        awaitMain { shadowOf(host).peekNextStartedActivityForResult() != null }
        assertEquals(CreateEditProfileActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
