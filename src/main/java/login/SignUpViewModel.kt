/*
 * Drives a sign-up screen: edits go into a mutable form object and into a Compose-observed view
 * state that the injected reducer rebuilds from its previous value. Starting sign-up validates the
 * form, shows the result and, only when valid, launches a coroutine that collects the account
 * creation flow and turns each FetchResult into state updates, analytics and AuthEvents. Local
 * events and the emitter's screen events leave through one merged eventFlow. The screen id from
 * saved state is given to the emitter at construction, and the lifecycle hooks report visibility
 * to it.
 */
package login

import tracking.AuthAnalytics
import domain.CreateAccountUseCase
import forms.LoginFormData as FormState
import domain.LoginFormFieldValidator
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

internal class SignUpViewModel @Inject constructor(
    private val loginFormFieldValidator: LoginFormFieldValidator,
    private val userRepository: UserRepository,
    private val screenEventEmitter: ScreenEventEmitter,
    private val authViewStateMapper: LoginStateReducer,
    private val createAccountUseCase: CreateAccountUseCase,
    private val analytics : AuthAnalytics,
    private val savedStateHandle: SavedStateHandle,
    ): ViewModel(), ScreenLifecycle {

    /**
     * Written by the change handlers and read by the account creation coroutine when it runs; it
     * must stay above viewState, whose initializer reads it.
     */
    private var formState = FormState()
    /**
     * The initial state comes from buildSignUpState; later updates go through the same reducer
     * methods the login screen uses.
     */
    private val viewState = mutableStateOf(authViewStateMapper.buildSignUpState(this, formState))
    /**
     * Construction fails with NullPointerException if no config was stored under "configKey".
     */
    private val authInterimConfig =savedStateHandle.get<AuthInterimConfig>("configKey")!!

    // One buffered slot; when it is full the oldest pending event is dropped
    private val eventChannel = MutableSharedFlow<AuthEvent>(0, 1, BufferOverflow.DROP_OLDEST)
    /**
     * With zero replay, an event emitted before the UI starts collecting is not delivered later.
     */
    val eventFlow: Flow<AuthEvent> = merge(eventChannel, screenEventEmitter.screenEvents)

    init {
        // Runs after the initializers, so the config is available and the emitter's screen is set
        // before the lifecycle hooks use it.
        screenEventEmitter.screen = authInterimConfig.screen
    }

    /**
     * Type is inferred from viewState; reading it during composition subscribes the reader to
     * later replacements.
     */
    val viewStateInternal get() = viewState.value

    private fun onValidate(): ValidationResult = loginFormFieldValidator.validate(formState)

    private fun  updateState(state :LoginViewState){
        viewState.value = state
    }

    // Shows the validation result and runs the action only when the form is valid
    private fun updateStateAndRun(action: (suspend () -> Unit)) {

        // There is no clearing option here, so sign-up always shows the validator's result as
        // returned.
        val result = onValidate()

        val newState = authViewStateMapper.withValidation(viewStateInternal, result)
        updateState(newState)

        // An invalid form stops with only its errors shown; no coroutine starts.
        if (result.isValid) {
            viewModelScope.launch {
                action.invoke()
            }
        }
    }

    fun onBackClicked() {
        eventChannel.tryEmit(AuthEvent.NavigateBack)
    }

    fun onSignUpStarted() {
        updateStateAndRun{

            // Email and password are read from formState when the coroutine runs, not when
            // validation ran; collection suspends until the flow completes.
            createAccountUseCase.execute(formState.email, formState.password).collect {
                when(it){
                    is FetchResult.ContentInput -> {
                        // On success the loading event and SaveCredentials are emitted back to
                        // back into the single buffer slot; no view state update or navigation
                        // happens here.
                        eventChannel.tryEmit(AuthEvent.SetLoading(false))
                        analytics.trackSignUpSuccess()
                        eventChannel.tryEmit(
                            AuthEvent.SaveCredentials(formState.email,formState.password)
                        )
                    }
                    is FetchResult.ErrorInput -> {
                        // Loading is reported through eventFlow, while the error itself goes into
                        // view state.
                        eventChannel.tryEmit(AuthEvent.SetLoading(false))
                        updateState(authViewStateMapper.withError(viewStateInternal,it.error))
                    }
                    is FetchResult.Loading -> {
                        eventChannel.tryEmit(AuthEvent.SetLoading(true))
                        updateState(authViewStateMapper.withLoading(viewStateInternal))
                    }
                }
            }

        }
    }

    fun onEmailChanged(newValue: String) {
        // Compared before the write: "x" to "x" gives false, "x" to "xy" gives true; the reducer
        // receives this flag with the new text.
        val isEmailChanged = formState.email != newValue
        formState.email = newValue
        val newState = authViewStateMapper.withEmail(viewStateInternal, formState.email, isEmailChanged)
        updateState(newState)
    }

    fun onRememberMeChanged(rememberMe: Boolean) {
        analytics.trackRememberMe(rememberMe,authInterimConfig.screen)
        eventChannel.tryEmit(AuthEvent.RememberMeToggled)
    }

    fun onPasswordVisibilityChanged(visible: Boolean) {
        analytics.trackPasswordVisibility(visible,authInterimConfig.screen)
        eventChannel.tryEmit(AuthEvent.PasswordVisibilityToggled)
    }

    fun onPasswordChanged(newValue: String) {
        val isPasswordChanged = formState.password != newValue
        formState.password = newValue
        val newState = authViewStateMapper.withPassword(viewStateInternal, formState.password, isPasswordChanged)
        updateState(newState)
    }

    fun onPrivacyPolicyClicked() {
        // The link is looked up from the repository's current country on each click.
        val url = userRepository.getCountry().privacyPolicyUrl
        val uri = Uri.parse(url)
        eventChannel.tryEmit(
            AuthEvent.OpenUrl(uri)
        )
    }

    fun onSignUpDismissed(){
        // The reason depends only on whether the repository reports a logged-in user at dismissal:
        // Completed if so, Dismissed otherwise.
        if(userRepository.isLoggedIn()){
            analytics.trackSignUpDismissed(AuthAnalytics.DismissReason.Completed)
        }else{
            analytics.trackSignUpDismissed(AuthAnalytics.DismissReason.Dismissed)
        }
    }

    fun onCreateAccountCancelled(){
        // Records the analytics event with the screen id only; nothing is emitted and state is
        // unchanged.
        analytics.trackCreateAccountCancelled(authInterimConfig.screen)
    }

    fun onTermsClicked() {
        val url = userRepository.getCountry().termOfServiceUrl
        val uri = Uri.parse(url)
        eventChannel.tryEmit(
            AuthEvent.OpenUrl(uri)
        )
    }

    fun onErrorDismissed() {
        updateState(authViewStateMapper.withCleared(viewStateInternal))
    }

    fun onToggleRevealPassword() {
        updateState(authViewStateMapper.withToggledReveal(viewStateInternal))
    }

    // Leaving sign-up for log-in cancels the account creation.
    fun onLogInClicked() {
        // Analytics is recorded first, then SignIn is emitted; the view state is left as it is.
        onCreateAccountCancelled()
        eventChannel.tryEmit(AuthEvent.SignIn)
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
