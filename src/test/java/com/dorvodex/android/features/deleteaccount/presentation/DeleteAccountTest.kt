/*
 * Checks that deleting the account signs the user out on the device and removes them from the test
 * API. User-1 is stored with a token the server issued, then DeleteAccountFragment is shown in
 * ProfileHostActivity and its button tapped. Once the host finishes, the stored user is anonymous.
 * Direct API calls then find the user, profile and log-in gone and no applications left.
 */
package com.dorvodex.android.features.deleteaccount.presentation

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.di3.ApiModule
import app.network.api.UserService
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.auth.network.AuthService
import com.dorvodex.android.features.myprofile.presentation.ProfileHostActivity
import java.time.Duration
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
import profile.repository.ProfileService
import retrofit2.HttpException
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val preferences = ApplicationProvider.getApplicationContext<DorvodexApp>().generatedComponent().appPreferences()

    @Test
    fun deletingTheAccountSignsTheUserOutAndTheApiForgetsThemAndTheirLogIn() {
        preferences.setUserInfo(UserInfo(userId = "user-1", accessToken = server.issueToken("user-1"), refreshToken = "r"))
        val host = screens.open(ProfileHostActivity::class.java).get()
        host.show(DeleteAccountFragment())
        compose.onNodeWithText("Delete account").performClick()
        // Each poll advances the main looper 50 ms so the deletion's posted work runs; the wait
        // gives up after 5 s.
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            host.isFinishing
        }

        assertEquals(UserInfo.ANONYMOUS, preferences.getUserInfo())
        // A Retrofit client built through the app's ApiModule from the same preferences.
        val retrofit = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(preferences), it.provideGson()) }
        val users = retrofit.create(UserService::class.java)
        // Runs a call that must fail with an HTTP error and returns its code. A success or any
        // other exception fails the test at the cast.
        fun status(call: suspend () -> Unit) = (runBlocking { runCatching { call() } }.exceptionOrNull() as HttpException).code()
        assertEquals(404, status { users.getUserDetails("user-1", "sg") })
        // A fresh token is stored so the profile call goes out signed in as user-1.
        preferences.setUserInfo(UserInfo(userId = "user-1", accessToken = server.issueToken("user-1"), refreshToken = "r"))
        assertEquals(404, status { retrofit.create(ProfileService::class.java).getProfile() })
        // A password grant with the e-mail and password the sign-in test accepts is now refused.
        assertEquals(400, status { retrofit.create(AuthService::class.java).getAccessToken("password", "alex.tan@mail.example", "harbour-2024") })
        assertTrue(server.myJobs().applications("user-1").isEmpty())
        assertTrue(host.isFinishing)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
