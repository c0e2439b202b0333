package app.evleren.view

import components.ErrorState

/** The local matches screen: loading, loaded (the jobs come as an event) or failed, and its actions. */
data class JobListState(
    val status: Status,
    val onChangeSelections: () -> Unit,
    val onSearch: () -> Unit,
) {
    /**
     * The jobs aren't held here. When Loaded, the screen gets them as a separate list.
     */
    sealed class Status {
        data object Loading : Status()
        data object Loaded : Status()
        data class Error(val errorState: ErrorState) : Status()
    }
}
