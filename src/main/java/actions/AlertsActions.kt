package actions

/**
 * What the signed-out alerts tab offers.
 */
interface AlertsActions {
    /**
     * Each is a tap on the signed-out tab; nothing is returned to it.
     */
    fun onLogInClicked()

    fun onCreateAccountClicked()
}
