package auth

/**
 * What the onboarding account page's sign-in options call.
 */
interface AuthOptionsCallbacks {
    /**
     * Sign-in and registration are separate entry points from the same page.
     */
    fun onSignInClicked()

    fun onRegisterClicked()
}
