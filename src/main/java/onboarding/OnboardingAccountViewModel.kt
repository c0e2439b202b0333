package onboarding

import analytics.OnBoardingAnalyticsHandler
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.AuthOptionsCallbacks
import authentication.ScreenEventEmitter
import com.dorvodex.android.ng.domain.Screen
import event.AuthEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import javax.inject.Inject
import mapper.SearchUiMapper
import uistate.OnboardingAccountState
import app.jobs.UserRepository

/**
 * ViewModel for the account step of the onboarding flow.
 *
 * ## Responsibilities
 * - Rebuild the account state whenever [userRepository] reports a user change
 * - Forward the auth option taps as sign-in and sign-up events through [authOptionsFlow]
 * - Track the skip action through [onBoardingAnalyticsHandler]
 */
class OnboardingAccountViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val screenEventEmitter: ScreenEventEmitter,
    private val mapper: SearchUiMapper,
    private val onBoardingAnalyticsHandler: OnBoardingAnalyticsHandler
) : ViewModel(), AuthOptionsCallbacks {

    /**
     * This stays Idle until the user flow emits for the first time.
     */
    private val screenState = mutableStateOf<OnboardingAccountState>(OnboardingAccountState.Idle)
    val state
        get() = screenState.value
    // One buffered slot with DROP_OLDEST, so tryEmit from a tap always succeeds without suspending.
    private val authOptions = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val authOptionsFlow: Flow<AuthEvent>
        get() = authOptions

    init {
        // The screen is set before collection starts, so any event emitted from the first emission
        // onward is tagged with the account screen.
        screenEventEmitter.screen = Screen.OnBoardingAccount
        viewModelScope.launch {
            // Each emission triggers a full recompute; the emitted value is ignored and the state
            // is read again from isLoggedIn().
            userRepository.observeUserId().distinctUntilChanged().collect {
                computeState()
            }
        }
    }

    private fun computeState() {
        // A logged-in user gets Ready with a skip handler. Otherwise the mapper builds the state
        // with this ViewModel as its auth callbacks.
        screenState.value = when (userRepository.isLoggedIn()) {
            true -> OnboardingAccountState.Ready(
                onSkipClick = {
                    onSkipClicked()
                }
            )
            false -> mapper.toAccountState(this@OnboardingAccountViewModel)
        }
    }

    fun onSkipClicked() {
        onBoardingAnalyticsHandler.trackSkipped()
    }

    override fun onSignInClicked() {
        authOptions.tryEmit(AuthEvent.SignIn)
    }

    override fun onRegisterClicked() {
        authOptions.tryEmit(AuthEvent.SignUp)
    }
}
