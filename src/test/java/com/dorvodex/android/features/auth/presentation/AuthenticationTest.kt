/*
 * Drives sign-in, password reset, sign-up and the interim sign-in prompt against the class's
 * shared test API. Results are read from the view models' view state, the stored user info and
 * whether the screen finishes. Each test opens AuthenticationActivityCompose with Screen.Profile
 * as origin and a reason, fetches the activity's view model and feeds it input. It then waits in
 * settle, which turns the main looper while the API's answers arrive. Refused attempts show the
 * API's message in the error banner and keep the screen open; accepted ones store the user and
 * finish it.
 */
package com.dorvodex.android.features.auth.presentation

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.presentation.activities.BaseActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import androidx.compose.runtime.snapshots.Snapshot
import java.time.Duration
import login.LoginViewModel
import login.SignUpViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

/** A screen that asks for sign-in. */
class PromptHostActivity : BaseActivity()

@RunWith(RobolectricTestRunner::class)
class AuthenticationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
    private val preferences = app.generatedComponent().appPreferences()

    private fun open(reason: AuthReason): AuthenticationActivityCompose = screens.open(
        AuthenticationActivityCompose::class.java,
        AuthenticationActivityCompose.createIntent(app, Screen.Profile, reason),
    ).get()

    /** Runs the main looper while the API answers, until [done]. */
    private fun settle(done: () -> Boolean) {
        // Runs up to 200 rounds of idling and a 25 ms sleep, about 5 s in all. It returns early
        // once done holds and otherwise returns quietly, so the assertion after it reports the
        // failure.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun logInIsRefusedForAWrongPasswordAndAcceptedForTheRightOne() {
        val activity = open(AuthReason.SignIn)
        // With the activity as owner, the provider hands back the view model the screen itself
        // uses.
        val login = ViewModelProvider(activity)[LoginViewModel::class.java]
        login.onEmailChanged("alex.tan@mail.example")
        login.onPasswordChanged("wrong-pass")
        login.viewStateInternal.onPrimaryActionClick(true)
        settle { login.viewStateInternal.errorBanner.visible }
        assertEquals("Wrong e-mail or password.", login.viewStateInternal.errorBanner.message)
        // A refused log-in stores no user and leaves the screen open.
        assertFalse(preferences.getUserInfo().isAuthenticated)
        assertFalse(activity.isFinishing)

        // The same e-mail with the accepted password finishes the screen and stores user-1.
        login.onPasswordChanged("harbour-2024")
        login.viewStateInternal.onPrimaryActionClick(true)
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("user-1", preferences.getUserInfo().userId)
    }

    @Test
    fun forgotPasswordIsRefusedOnlyForAnEmailNoAccountUses() {
        val login = ViewModelProvider(open(AuthReason.SignIn))[LoginViewModel::class.java]
        login.onEmailChanged("nobody@mail.example")
        login.onPasswordChanged("anything")
        login.onPasswordResetRequested()
        settle { login.viewStateInternal.errorBanner.visible }
        assertEquals("No account uses this e-mail.", login.viewStateInternal.errorBanner.message)

        // For an e-mail an account uses, the request is expected to leave no banner.
        login.onEmailChanged("sam.lee@mail.example")
        login.onPasswordResetRequested()
        settle { !login.viewStateInternal.errorBanner.visible }
        assertFalse(login.viewStateInternal.errorBanner.visible)
    }

    @Test
    fun signUpShowsEachFieldsErrorAndSendsOnlyAValidForm() {
        val activity = open(AuthReason.SignUp)
        val signUp = ViewModelProvider(activity)[SignUpViewModel::class.java]
        // Pairs the e-mail and password fields' error string ids; each is null when its field
        // shows no error.
        fun errors() = signUp.viewStateInternal.let { it.email.header.error to it.password.header.error }

        // An empty form fails both required checks before anything is sent.
        signUp.viewStateInternal.onSignUpClick()
        assertEquals(R.string.validation_email_required to R.string.validation_password_required, errors())
        // An address without a full domain and a 3-character password fail the format and length
        // checks. Loading stays false, so nothing was sent.
        signUp.onEmailChanged("new.person@mail")
        signUp.onPasswordChanged("abc")
        signUp.viewStateInternal.onSignUpClick()
        assertEquals(R.string.validation_email_invalid to R.string.validation_password_short, errors())
        assertFalse(signUp.viewStateInternal.loading)

        // A valid form for an e-mail already in use reaches the API. The field errors clear to
        // null and the banner carries the API's message.
        signUp.onEmailChanged("sam.lee@mail.example")
        signUp.onPasswordChanged("secret-99")
        signUp.viewStateInternal.onSignUpClick()
        settle { signUp.viewStateInternal.errorBanner.visible }
        assertEquals("An account with this e-mail already exists.", signUp.viewStateInternal.errorBanner.message)
        assertEquals(null to null, errors())

        // The password is still secret-99. A new e-mail signs up, finishes the screen and marks
        // the user as new.
        signUp.onEmailChanged("new.person@mail.example")
        signUp.viewStateInternal.onSignUpClick()
        settle { activity.isFinishing }
        assertTrue(preferences.getUserInfo().isNewUser)
    }

    @Test
    fun interimPromptHandsOverToLogInOrGoogleAndClosesOnceGoogleSignsIn() {
        val host = screens.open(PromptHostActivity::class.java).get()
        // Each call builds and shows a new prompt, for saving a job from the search results.
        fun prompt() = AuthInterimDialogFragmentCompose.newInstance(Screen.SearchResults, AuthReason.SaveJob)
            .also { it.show(host.supportFragmentManager, "auth") }
        var dialog = prompt()
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText(app.getString(R.string.auth_interim_save_job_title)).assertExists()
        compose.onNodeWithText(app.getString(R.string.common_logIn)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Log in hands over by starting AuthenticationActivityCompose with the SignIn reason and
        // the origin screen as extras, and the prompt dismisses itself.
        val logIn = shadowOf(host).nextStartedActivity
        assertEquals(AuthenticationActivityCompose::class.java.name, logIn.component?.className)
        assertEquals(AuthReason.SignIn.name, logIn.getStringExtra("reason"))
        assertEquals(Screen.SearchResults.name, logIn.getStringExtra("screen"))
        assertFalse(dialog.isAdded)

        dialog = prompt()
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText(app.getString(R.string.auth_continue_google)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Continue with Google starts Google Sign-In's hub activity for a result.
        assertTrue(shadowOf(host).nextStartedActivityForResult.intent.component!!.className.endsWith("SignInHubActivity"))

        // Google's screen can't run here: the ID token it would return signs in through the API.
        dialog.googleAuthProvider.signInWith("google-token-1", "kim@mail.example")
        // The API sign-in with this token leaves the stored user marked as new and closes the
        // prompt.
        settle { !dialog.isAdded }
        assertFalse(dialog.isAdded)
        assertTrue(preferences.getUserInfo().isNewUser)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
