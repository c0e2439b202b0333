/*
 * Builds and transforms immutable LoginState values for the login and sign-up screens. Two
 * builders wire a view model's handlers and the form data into a starting state with loading off
 * and the error banner hidden. Each with* method then returns a copy with one aspect changed and
 * never mutates its input. Error text comes from the application context, either from string
 * resources or from ErrorMessageMapper. Callers must pass each returned state into the next call,
 * since every method copies only from the state it receives.
 */
package app.auth.login

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import com.dorvodex.android.R
import errors.ErrorMessageMapper
import components.FeedbackSection
import forms.LoginFormData
import forms.ValidationResult
import login.LoginViewModel
import login.SignUpViewModel
import retrofit2.HttpException
import ui.LoginState
import javax.inject.Inject

class LoginStateReducer @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Login-mode starting state: the primary action runs performLogin, the sign-up action does
     * nothing, and the switch link goes to account creation. Both fields start from the form data
     * with their change handlers attached.
     */
    internal fun buildLoginState(viewModel: LoginViewModel, loginFormData: LoginFormData): LoginState =
        LoginState(
            onBackClick = viewModel::onBackClicked,
            onPrimaryActionClick = viewModel::performLogin,
            onSignUpClick = ::noOp,
            onToggleRevealPassword = viewModel::onToggleRevealPassword,
            onPrivacyClick = viewModel::onPrivacyPolicyClicked,
            onTermsClick = viewModel::onTermsClicked,
            onSwitchAuthModeClick = viewModel::onCreateAccountClicked,
            onPasswordRevealToggle = { viewModel.onPasswordVisibilityChanged(false) },
            onRememberMeToggle = { viewModel.onRememberMeChanged(false) },
            onForgotPasswordClick = viewModel::onForgotPasswordClicked,
            email = FeedbackSection(
                header = FeedbackSection.FeedbackSectionHeader(loginFormData.email),
                body = FeedbackSection.FeedbackSectionBody(viewModel::onEmailChanged)
            ),
            password = FeedbackSection(
                header = FeedbackSection.FeedbackSectionHeader(loginFormData.password),
                body = FeedbackSection.FeedbackSectionBody(viewModel::onPasswordChanged)
            ),
            passwordRevealed = false,
            loading = false,
            isLogin = true,
            errorBanner = LoginState.ErrorBanner(message = "", visible = false)
        )

    /**
     * Sign-up counterpart of buildLoginState: the primary action ignores its argument,
     * onSignUpStarted handles sign-up, the switch link returns to login, forgot-password does
     * nothing, and isLogin is false.
     */
    internal fun buildSignUpState(viewModel: SignUpViewModel, loginFormData: LoginFormData): LoginState =
        LoginState(
            onBackClick = viewModel::onBackClicked,
            onPrimaryActionClick = { _ -> },
            onSignUpClick = viewModel::onSignUpStarted,
            onToggleRevealPassword = viewModel::onToggleRevealPassword,
            onPrivacyClick = viewModel::onPrivacyPolicyClicked,
            onTermsClick = viewModel::onTermsClicked,
            onSwitchAuthModeClick = viewModel::onLogInClicked,
            onPasswordRevealToggle = { viewModel.onPasswordVisibilityChanged(false) },
            onRememberMeToggle = { viewModel.onRememberMeChanged(false) },
            onForgotPasswordClick = ::noOpAlternate,
            email = FeedbackSection(
                header = FeedbackSection.FeedbackSectionHeader(loginFormData.email),
                body = FeedbackSection.FeedbackSectionBody(viewModel::onEmailChanged)
            ),
            password = FeedbackSection(
                header = FeedbackSection.FeedbackSectionHeader(loginFormData.password),
                body = FeedbackSection.FeedbackSectionBody(viewModel::onPasswordChanged)
            ),
            passwordRevealed = false,
            loading = false,
            isLogin = false,
            errorBanner = LoginState.ErrorBanner(message = "", visible = false)
        )

    /**
     * Only turns loading on; the banner and field errors from an earlier attempt stay as they are
     * until another with* call replaces them.
     */
    fun withLoading(state: LoginState): LoginState {
        return state.copy(
            loading = true
        )
    }

    /**
     * Ends loading and hides the banner but keeps its last message text.
     */
    fun withLoginSucceeded(state: LoginState): LoginState {
        return state.copy(
            loading = false,
            errorBanner = state.errorBanner.copy(visible = false)
        )
    }

    /**
     * Ends loading without touching the banner or field errors.
     */
    fun withCleared(state: LoginState): LoginState {
        return state.copy(
            loading = false
        )
    }

    /**
     * Replaces both field errors outright, so a null in validationResult clears an earlier error
     * for that field; field values are kept.
     */
    fun withValidation(state: LoginState, validationResult: ValidationResult): LoginState {
        val newEmailHeader = state.email.header.copy(error = validationResult.emailError)
        val newPasswordHeader = state.password.header.copy(error = validationResult.passwordError)

        return state.copy(
            email = state.email.copy(header = newEmailHeader),
            password = state.password.copy(header = newPasswordHeader)
        )
    }

    /**
     * Flips the current value, so two calls in a row restore the original.
     */
    fun withToggledReveal(state: LoginState): LoginState {
        return state.copy(
            passwordRevealed = !state.passwordRevealed
        )
    }

    /**
     * Unlike withError, this path goes through errorMessage, which applies the 400 special case.
     */
    fun withThrowableError(state: LoginState, throwable: Throwable): LoginState {
        return state.copy(
            loading = false,
            errorBanner = state.errorBanner.copy(message = errorMessage(throwable), visible = true)
        )
    }

    /**
     * Always uses ErrorMessageMapper, with no special handling for HTTP status codes.
     */
    fun withError(state: LoginState, error: Throwable): LoginState {
        return state.copy(
            loading = false,
            errorBanner = state.errorBanner.copy(
                message = ErrorMessageMapper.toMessage(error, context),
                visible = true
            )
        )
    }

    /**
     * The unknown-error string becomes the format argument of the reset-password failure template,
     * and loading is reset.
     */
    fun withFormattedMessage(state: LoginState): LoginState {
        val reason = context.getString(R.string.unknown_error)

        val message = context.getString(
            R.string.new_reset_password_summary_failure,
            reason
        )

        return state.copy(
            loading = false,
            errorBanner = state.errorBanner.copy(
                message = message,
                visible = false
            )
        )
    }

    /**
     * With clearError false, the existing email error stays next to the new value; with true, it
     * is dropped.
     */
    fun withEmail(state: LoginState, email: String, clearError: Boolean): LoginState {
        val newEmailHeader = state.email.header.copy(
            value = email,
            error = if (clearError) null else state.email.header.error
        )

        return state.copy(
            email = state.email.copy(header = newEmailHeader)
        )
    }

    /**
     * Same rule as withEmail, applied to the password field.
     */
    fun withPassword(state: LoginState, password: String, clearError: Boolean): LoginState {
        val newPasswordHeader = state.password.header.copy(
            value = password,
            error = if (clearError) null else state.password.header.error
        )

        return state.copy(
            password = state.password.copy(header = newPasswordHeader)
        )
    }

    // A 400 response means the credentials were rejected
    private fun errorMessage(throwable: Throwable): String {
        // Any other status, such as 401, and any non-HTTP throwable get the generic mapped text.
        return if (throwable is HttpException && throwable.code() == 400)
            context.getString(R.string.login_error_invalid_credentials)
        else ErrorMessageMapper.toMessage(throwable, context)
    }
    /**
     * Bound where an action does nothing in that mode: noOpAlternate for the sign-up
     * forgot-password link and noOp for the login sign-up action.
     */
    private fun noOpAlternate() {}
    private fun noOp () {}


}
