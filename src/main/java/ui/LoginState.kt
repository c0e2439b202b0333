package ui

import components.FeedbackSection

/**
 * What the log-in and sign-up screen shows, and what each of its controls calls.
 */
data class LoginState(
    val onBackClick: () -> Unit,
    /** Logs in; the argument tells whether the screen closes after it. */
    val onPrimaryActionClick: (Boolean) -> Unit,
    val onSignUpClick: () -> Unit,
    val onToggleRevealPassword: () -> Unit,
    val onPrivacyClick: () -> Unit,
    val onTermsClick: () -> Unit,
    val onSwitchAuthModeClick: () -> Unit,
    val onPasswordRevealToggle: () -> Unit,
    val onRememberMeToggle: () -> Unit,
    val onForgotPasswordClick: () -> Unit,
    val email: FeedbackSection,
    val password: FeedbackSection,
    val passwordRevealed: Boolean,
    val loading: Boolean,
    val isLogin: Boolean,
    val errorBanner: ErrorBanner,
) {
    /**
     * With [visible] false the banner is hidden whatever [message] holds.
     */
    data class ErrorBanner(val message: String, val visible: Boolean)
}
