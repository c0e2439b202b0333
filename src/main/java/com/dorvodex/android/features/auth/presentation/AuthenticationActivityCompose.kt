package com.dorvodex.android.features.auth.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.browser.BrowserLauncher
import auth.RequestAuthInterimEvent
import authdi.AuthComponent
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.presentation.activities.BaseActivity
import effect.EffectHandler
import event.AuthEvent
import javax.inject.Inject
import login.LoginViewModel
import login.SignUpViewModel
import screen.ScreenLifecycle
import theme.PdpaSurface

/**
 * The log-in and sign-up screens, one at a time: it opens on the one the reason asks for and
 * switches between them as the user asks. It closes once the user is signed in, or on back.
 */
class AuthenticationActivityCompose : BaseActivity() {

    @Inject
    lateinit var browserLauncher: BrowserLauncher

    /**
     * Guards against injecting twice if inject() is called again.
     */
    private var injected = false

    private val loginViewModel: LoginViewModel by viewModels()
    private val signUpViewModel: SignUpViewModel by viewModels()

    /**
     * Held as Compose state so that switching forms recomposes the content.
     */
    private var isLogin by mutableStateOf(true)

    /** Set by the view models' SetLoading events while a call runs. */
    private var loading by mutableStateOf(false)

    /**
     * The view model of the form on screen. Only it follows the activity's start and stop.
     */
    private val current: ScreenLifecycle
        get() = if (isLogin) loginViewModel else signUpViewModel

    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as AuthComponent).injectAuthenticationActivityCompose(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view models read their config from the intent's extras.
        val reason = RequestAuthInterimEvent.AuthReason.valueOf(intent.getStringExtra(EXTRA_REASON)!!)
        // The !! throws if the extras are missing; createIntent always sets both of them.
        val screen = Screen.valueOf(intent.getStringExtra(EXTRA_SCREEN)!!)
        // Put before super.onCreate, so the config is on the intent before any view model is
        // created.
        intent.putExtra(AuthInterimConfig.KEY, AuthInterimConfig(screen, reason, true))
        super.onCreate(savedInstanceState)
        // Restored state wins over the reason, so after recreation the user keeps the form they
        // switched to.
        isLogin = savedInstanceState?.getBoolean(STATE_IS_LOGIN) ?: (reason != RequestAuthInterimEvent.AuthReason.SignUp)
        setContent {
            PdpaSurface(isDashboardPage = false) {
                if (isLogin) {
                    EffectHandler(lifecycle, loginViewModel.eventFlow, ::handleEvent)
                    // A forgot-password tap updates the form's state and then asks the view model
                    // for the reset.
                    LoginScreen(loginViewModel.viewStateInternal, loading) {
                        loginViewModel.viewStateInternal.onForgotPasswordClick()
                        loginViewModel.onPasswordResetRequested()
                    }
                } else {
                    EffectHandler(lifecycle, signUpViewModel.eventFlow, ::handleEvent)
                    LoginScreen(signUpViewModel.viewStateInternal, loading) {}
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        current.onStart()
    }

    override fun onStop() {
        super.onStop()
        current.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_IS_LOGIN, isLogin)
    }

    override fun onDestroy() {
        // Only a real close reports the dismissal, not recreation after a configuration change.
        if (isFinishing) {
            if (isLogin) loginViewModel.onLoginDismissed() else signUpViewModel.onSignUpDismissed()
        }
        super.onDestroy()
    }

    private fun handleEvent(event: AuthEvent) {
        when (event) {
            // Signed in, or left: there is no credential store here to keep the credentials in.
            // The one-slot event buffer may have dropped the SetLoading(false) just before.
            AuthEvent.NavigateBack, is AuthEvent.SaveCredentials -> {
                loading = false
                finish()
            }
            is AuthEvent.OpenUrl -> browserLauncher.openInCustomTabs(event.url)
            is AuthEvent.SetLoading -> loading = event.loading
            AuthEvent.SignUp -> switchTo(login = false)
            AuthEvent.SignIn -> switchTo(login = true)
            else -> {}
        }
    }

    /**
     * Stop must run before isLogin changes and start after it, because current is read from
     * isLogin each time.
     */
    private fun switchTo(login: Boolean) {
        current.onStop()
        isLogin = login
        current.onStart()
    }

    companion object {
        private const val EXTRA_SCREEN = "screen"
        private const val EXTRA_REASON = "reason"
        private const val STATE_IS_LOGIN = "isLogin"

        /** Opens log-in, or sign-up for [RequestAuthInterimEvent.AuthReason.SignUp], asked for from [screen]. */
        fun createIntent(context: Context, screen: Screen, authReason: RequestAuthInterimEvent.AuthReason): Intent =
            Intent(context, AuthenticationActivityCompose::class.java)
                .putExtra(EXTRA_SCREEN, screen.name)
                .putExtra(EXTRA_REASON, authReason.name)
    }
}
