package navigation

/**
 * A one-time step an onboarding page asks of its host.
 */
sealed class ScreenAction {
    /** Go back a page. */
    data object Back : ScreenAction()

    /** The page is done: leave it. */
    data object Close : ScreenAction()

    /** A choice was made: drop the focus and keyboard. */
    data object Clear : ScreenAction()

    /** The search was asked for; [isAvailable] tells whether the Compose search navigation is on. */
    data class FeatureAvailable(val isAvailable: Boolean) : ScreenAction()
}
