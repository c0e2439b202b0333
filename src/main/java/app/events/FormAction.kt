package app.events

import events.Action

/** The search form's buttons: run the search, or close the form. */
enum class FormAction : Action {
    Search,
    Dismiss;

    /**
     * Each action is its own key, so handlers match on the enum value.
     */
    override val key: Any get() = this
}
