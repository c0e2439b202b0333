package options

/**
 * What the sign-in options call: create an account or log in.
 */
interface AuthOptionsPanelCallbacks {
    /**
     * Opens account creation.
     */
    fun onCreateAccountClicked()

    /**
     * Opens log in.
     */
    fun onLogInClicked()
}
