/*
 * Drives the interim sign-in prompt. setConfig must come before a create-account or log-in tap,
 * because those callbacks read config, which is lateinit and throws if unset. loadConfig builds
 * the view with a callback for each button and records that the screen was shown; clear drops the
 * view and records that it was left. Each choice becomes an event on a shared flow, and a later
 * sign-in seen through the user id also emits Dismiss.
 */
package interim

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.login.AuthScreenFactory
import app.jobs.UserRepository
import authentication.ScreenEventEmitter
import com.dorvodex.android.features.auth.presentation.AuthInterimConfig
import events.AuthInterimEvent
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import options.AuthOptionsPanelCallbacks

/**
 * The interim sign-in prompt: it shows the options for the reason sign-in was asked for, turns
 * each choice into an event for its host, and closes once a user is signed in.
 */
class AuthInterimViewModel @Inject constructor(
    private val screenFactory: AuthScreenFactory,
    private val screenEventEmitter: ScreenEventEmitter,
    private val userRepository: UserRepository,
) : ViewModel(), AuthOptionsPanelCallbacks {

    private lateinit var config: AuthInterimConfig
    private val banner = mutableStateOf<AuthInterimView?>(null)
    /**
     * tryEmit never suspends. Events sent while nothing collects are lost, and with a slow
     * collector at most one event waits, with a newer one replacing it.
     */
    private val events = MutableSharedFlow<AuthInterimEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        // drop(1) skips the flow's first value, so that value never dismisses the prompt;
        // filterNotNull ignores a sign-out.
        viewModelScope.launch {
            // A sign-in through Google, Facebook or the log-in screen ends the prompt.
            userRepository.observeUserId().drop(1).filterNotNull().collect { events.tryEmit(AuthInterimEvent.Dismiss) }
        }
    }

    fun events(): Flow<AuthInterimEvent> = events

    /**
     * Reads Compose state, so a composable that calls this recomposes when loadConfig or clear
     * changes the view.
     */
    fun banner(): AuthInterimView? = banner.value

    fun setConfig(config: AuthInterimConfig) {
        this.config = config
        // Sets the screen before loadConfig tracks it as shown, so the tracking names this screen.
        screenEventEmitter.screen = config.screen
    }

    fun loadConfig(config: AuthInterimConfig) {
        // The privacy and terms links read the user's country when tapped, not when the view is
        // built.
        banner.value = AuthInterimView(
            options = screenFactory.createScreen(this, config.displayMode),
            onGoogleClick = { events.tryEmit(AuthInterimEvent.GoogleSignIn) },
            onFacebookClick = { events.tryEmit(AuthInterimEvent.FacebookSignIn) },
            onPrivacyClick = { openUrl(userRepository.getCountry().privacyPolicyUrl) },
            onTermsClick = { openUrl(userRepository.getCountry().termOfServiceUrl) },
            onCloseClick = { events.tryEmit(AuthInterimEvent.Dismiss) },
        )
        screenEventEmitter.trackScreenShown()
    }

    fun clear(config: AuthInterimConfig) {
        banner.value = null
        screenEventEmitter.trackScreenLeft()
    }

    override fun onCreateAccountClicked() {
        // Reads the config given to setConfig and sends its screen, so sign-up can be opened for
        // the screen that asked for sign-in.
        events.tryEmit(AuthInterimEvent.SignUp(config.screen))
    }

    override fun onLogInClicked() {
        events.tryEmit(AuthInterimEvent.SignIn(config.screen))
    }

    private fun openUrl(url: String) {
        events.tryEmit(AuthInterimEvent.OpenUrl(Uri.parse(url)))
    }
}
