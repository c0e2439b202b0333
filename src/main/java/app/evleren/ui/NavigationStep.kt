/*
 * Steps a flow can take: go back, dismiss, or open a location.
 */
package app.evleren.ui

sealed class NavigationStep {
    object Back : NavigationStep()
    object Dismiss : NavigationStep()
    data class NavigateToNextStep(val location: String) : NavigationStep()
}
