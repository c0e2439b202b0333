/*
 * Checks that logging out clears the session, resets the profile state and leaves no reminders
 * behind for the next user. The test logs in through the login use case against a shared stub API.
 * It saves a job directly on the server and loads both the profile and the reminders. After
 * `logOut`, it signs in as a second user and expects only that user's reminders.
 */
package app.session

import androidx.test.core.app.ApplicationProvider
import app.profile.model.ProfileFetchResult
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.ng.domain.Country
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ApiRule

@RunWith(RobolectricTestRunner::class)
class LoggedInSessionManagerTest {
    private val component = ApplicationProvider.getApplicationContext<DorvodexApp>().generatedComponent()

    /**
     * Runs the login flow to its final emission, so the session is stored when this returns.
     */
    private fun logIn(email: String, password: String) = runBlocking {
        component.loginUserUseCase().execute(email, password).last()
    }

    @Test
    fun signOutClearsTheSessionTheProfileAndTheReminders() {
        component.userRepository().updateCountry(Country.SG)
        logIn("alex.tan@mail.example", "harbour-2024")
        // Saves job sg-1006 for user-1 directly on the stub server, which later yields the
        // reminder "saved-sg-1006".
        val connection = URL(server.baseUrl() + "users/user-1/saved_jobs/sg-1006?siteId=sg").openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        // Opening the response stream sends the PUT; closing it frees the connection.
        connection.inputStream.close()
        val profiles = component.profileRepository()
        val reminders = component.reminderRepository()
        runBlocking {
            profiles.fetchProfile()
            assertTrue((profiles.state.first() as ProfileFetchResult.Loaded).value != null)
            assertEquals("saved-sg-1006", reminders.loadReminders().first().id)
        }

        // Afterwards the repository reports no login, and the profile state goes back to Loading.
        component.loggedInSessionManager().logOut()
        assertFalse(component.userRepository().isLoggedIn())
        runBlocking { assertTrue(profiles.state.first() is ProfileFetchResult.Loading) }

        // The next user's sign-in starts from no reminders: those loaded are its own
        logIn("sam.lee@mail.example", "lantern-77")
        // Every reminder loaded now belongs to user-2.
        runBlocking { assertTrue(reminders.loadReminders().all { it.userId == "user-2" }) }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
