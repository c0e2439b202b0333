/*
 * Whether a saved query exists, as emitted by NavigationEventsViewModel.
 */
package app.evleren.ui

sealed class SaveOutcome {
    object Saved : SaveOutcome()
    object Unsaved : SaveOutcome()
}
