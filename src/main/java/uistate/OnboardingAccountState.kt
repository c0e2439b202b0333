package uistate

/**
 * What the onboarding account page shows: nothing yet, the sign-in options, or that the user is
 * signed in.
 */
sealed class OnboardingAccountState {
    data object Idle : OnboardingAccountState()

    data class SignedOut(val onSignInClick: () -> Unit, val onRegisterClick: () -> Unit) : OnboardingAccountState()

    /**
     * Signed in: the page offers only to skip on.
     */
    data class Ready(val onSkipClick: () -> Unit) : OnboardingAccountState()
}
