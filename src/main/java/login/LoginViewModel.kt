/*
 * Drives a login screen: UI callbacks write a mutable form object and replace a Compose-observed
 * view state, each new value produced by the injected reducer from the previous one. Submitting
 * validates the form, shows the result, and only on a valid form launches a coroutine that
 * collects the use case's FetchResult flow and turns Loading, content and error into state
 * changes, analytics calls and one-off AuthEvents. Those events, together with the emitter's
 * screen events, reach the UI through one merged eventFlow. The screen id read from saved state is
 * given to the emitter at construction, and onStart/onStop report visibility to it.
 */
package login

import tracking.AuthAnalytics
import domain.ForgotPasswordUseCase
import forms.LoginFormData as FormState
import domain.LoginFormFieldValidator
import domain.LoginUserUseCase
import forms.ValidationResult
import fetch.FetchResult
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.login.LoginStateReducer
import authentication.ScreenEventEmitter
import app.jobs.UserRepository
import com.dorvodex.android.features.auth.presentation.AuthInterimConfig
import event.AuthEvent
import ui.LoginState as LoginViewState
import screen.ScreenLifecycle
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import javax.inject.Inject

internal class LoginViewModel @Inject constructor(
    private val loginFormFieldValidator: LoginFormFieldValidator,
    private val authViewStateMapper: LoginStateReducer,
    private val screenEventEmitter: ScreenEventEmitter,
    private val userRepository: UserRepository,
    private val savedStateHandle: SavedStateHandle,
    private val loginUserUseCase: LoginUserUseCase,
    private val forgotPasswordUseCase: ForgotPasswordUseCase,
    private val analytics : AuthAnalytics
) : ViewModel(), ScreenLifecycle {

    /**
     * The change handlers write this object and the launched coroutines read it when they run, so
     * a request sends whatever it holds at that moment, not what was validated. It must stay above
     * viewState, because property initializers run top to bottom and viewState's initializer reads
     * it.
     */
    private var formState: FormState = FormState()
    /**
     * Compose snapshot state: each assignment replaces the whole LoginViewState and notifies
     * readers. The first value is built from the freshly constructed form.
     */
    private val viewState = mutableStateOf(authViewStateMapper.buildLoginState(this, formState))
    /**
     * The config must be stored under "configKey" before this ViewModel is created; if it is
     * absent, !! throws NullPointerException and construction fails.
     */
    private val authInterimConfig = savedStateHandle.get<AuthInterimConfig>("configKey")!!
    // One buffered slot; when it is full the oldest pending event is dropped
    private val eventChannel = MutableSharedFlow<AuthEvent>(0, 1, BufferOverflow.DROP_OLDEST)
    /**
     * Local events and the emitter's screen events are interleaved as they arrive. With zero
     * replay, an event emitted while nothing collects is not delivered later.
     */
    internal val eventFlow: Flow<AuthEvent> = merge(eventChannel, screenEventEmitter.screenEvents)

    init {
        // Runs after the initializers above, so the config is already read and the emitter knows
        // its screen before onStart calls it.
        screenEventEmitter.screen = authInterimConfig.screen
    }

    /**
     * Reading this during composition subscribes the reader to later state replacements.
     */
    val viewStateInternal: LoginViewState
        get() = viewState.value

    private fun updateState(state: LoginViewState) {
        viewState.value = state
    }

    private fun onValidate(): ValidationResult = loginFormFieldValidator.validate(formState)

    // Shows the validation result and runs the action only when the form is valid
    private fun updateStateAndRun(
        clearValidationErrors: Boolean = false,
        action: (suspend () -> Unit)
    ) {

        // With clearValidationErrors the validator still runs, but the cleared() form of its
        // result is both shown and used for the isValid check below.
        val result =
            if (!clearValidationErrors) {
                onValidate()
            } else {
                onValidate().cleared()
            }

        val newState = authViewStateMapper.withValidation(viewStateInternal, result)

        updateState(newState)

        // An invalid form only shows its errors; nothing is launched, so no request and no loading
        // state follow.
        if (result.isValid) {
            viewModelScope.launch {
                action.invoke()
            }
        }
    }

    fun onBackClicked() {
        eventChannel.tryEmit(AuthEvent.NavigateBack)
    }

    fun onPasswordResetRequested() {
        // Passes true, so the screen shows the cleared() validation result rather than the raw one
        // before the reset request.
        updateStateAndRun(true)
        {
            // Collection suspends inside the coroutine launched by updateStateAndRun until the
            // reset flow completes; each emission is handled by its FetchResult type.
            forgotPasswordUseCase.execute(formState.email).collect {
                when(it){
                    is FetchResult.ContentInput -> {
                        analytics.trackLoadingChanged(true)
                        viewState.value = authViewStateMapper.withFormattedMessage(viewStateInternal)
                    }
                    is FetchResult.ErrorInput -> {
                        analytics.trackLoadingChanged(false)
                        viewState.value =
                            authViewStateMapper.withError(viewStateInternal, it.error)
                    }
                    is FetchResult.Loading -> {
                        viewState.value = authViewStateMapper.withLoading(viewStateInternal)
                    }
                }
            }

        }
    }

    fun onEmailChanged(newValue: String) {
        // Compared before the write: "a" when the field holds "a" gives false, "a" to "ab" gives
        // true; the reducer receives this flag with the new text.
        val isEmailChanged = formState.email != newValue
        formState.email = newValue
        val newState =
            authViewStateMapper.withEmail(viewStateInternal, formState.email, isEmailChanged)
        viewState.value = newState
    }

    fun onPasswordChanged(newValue: String) {
        val isPasswordChanged = formState.password != newValue
        formState.password = newValue
        val newState =
            authViewStateMapper.withPassword(
                viewStateInternal,
                formState.password,
                isPasswordChanged
            )
        viewState.value = newState
    }

    fun onRememberMeChanged(rememberMe: Boolean) {
        analytics.trackRememberMe(rememberMe,authInterimConfig.screen)
        eventChannel.tryEmit(AuthEvent.RememberMeToggled)
    }

    fun onPasswordVisibilityChanged(visible: Boolean) {
        analytics.trackPasswordVisibility(visible,authInterimConfig.screen)
        eventChannel.tryEmit(AuthEvent.PasswordVisibilityToggled)
    }

    /**
     * shouldNavigateBack picks the success event: true emits NavigateBack, false emits
     * SaveCredentials with the current form values.
     */
    fun performLogin(shouldNavigateBack: Boolean) {
        updateStateAndRun {
            // The request is collected in a further coroutine on viewModelScope, so the one
            // started by updateStateAndRun ends right after launching it.
            viewModelScope.launch {
                val fetchFlow = loginUserUseCase.execute(formState.email, formState.password)
                fetchFlow.collect {
                    when(it){
                        is FetchResult.ContentInput -> {
                            viewState.value = authViewStateMapper.withLoginSucceeded(viewStateInternal)
                            analytics.trackLoginSuccess()
                            // This and the following event are emitted back to back; with one
                            // buffer slot and DROP_OLDEST, a collector that has not taken the
                            // first receives only the second.
                            eventChannel.tryEmit(AuthEvent.SetLoading(false))
                            if (shouldNavigateBack) {
                                eventChannel.tryEmit(AuthEvent.NavigateBack)
                            } else {
                                eventChannel.tryEmit(AuthEvent.SaveCredentials(formState.email, formState.password))
                            }
                        }
                        is FetchResult.ErrorInput -> {
                            eventChannel.tryEmit(AuthEvent.SetLoading(false))
                            viewState.value = authViewStateMapper.withThrowableError(viewStateInternal,it.error)
                        }
                        is FetchResult.Loading -> {
                            viewState.value = authViewStateMapper.withLoading(viewStateInternal)
                            eventChannel.tryEmit(AuthEvent.SetLoading(true))
                        }
                    }
                }
            }
        }
    }

    fun onLoginDismissed() {
        // The reason depends only on whether the repository reports a logged-in user at dismissal:
        // Completed if so, Dismissed otherwise.
        if(userRepository.isLoggedIn()){
            analytics.trackLoginDismissed(AuthAnalytics.DismissReason.Completed)
        }else{
            analytics.trackLoginDismissed(AuthAnalytics.DismissReason.Dismissed)
        }
    }

    fun onForgotPasswordClicked() {
        analytics.trackForgotPasswordClicked(authInterimConfig.screen)
    }

    fun onCredentialsSubmitted(email: String, password: String) {
        // Only emptiness is checked here: ("", "pw") gives false, so the state is rebuilt but no
        // login starts; ("a", "pw") passes and performLogin then runs the full validator.
        val isValid = email.isNotEmpty() && password.isNotEmpty()
        formState.email = email
        formState.password = password
        // Rebuilt with buildLoginState instead of derived from viewStateInternal, so the previous
        // view state is not passed on.
        val newState = authViewStateMapper.buildLoginState(this, formState)
        viewState.value = newState
        if (isValid) {
            performLogin(shouldNavigateBack = true)
        }
    }

    fun onPrivacyPolicyClicked() {
        // The link is looked up from the repository's current country on each click.
        val url = userRepository.getCountry().privacyPolicyUrl
        val uri = Uri.parse(url)
        eventChannel.tryEmit(
            AuthEvent.OpenUrl(uri)
        )
    }

    fun onTermsClicked() {
        val url = userRepository.getCountry().termOfServiceUrl
        val uri = Uri.parse(url)
        eventChannel.tryEmit(
            AuthEvent.OpenUrl(uri)
        )
    }

    fun onErrorDismissed() {
        viewState.value = authViewStateMapper.withCleared(viewStateInternal)
    }

    fun onToggleRevealPassword() {
        viewState.value = authViewStateMapper.withToggledReveal(viewStateInternal)
    }

    fun onCreateAccountClicked() {
        eventChannel.tryEmit(AuthEvent.SignUp)
    }

    /**
     * Lifecycle hooks forward visibility to the emitter, whose events also leave through
     * eventFlow.
     */
    override fun onStart() {
        screenEventEmitter.trackScreenShown()
    }

    override fun onStop() {
        screenEventEmitter.trackScreenLeft()
    }
}
