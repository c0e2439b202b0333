package app.myjobs.model

/**
 * What a My Jobs list shows: loading, an empty list, a sign-in prompt, an error or its rows.
 */
sealed class JobsUiState {
    /**
     * Loading, Empty and NeedsAuth are singletons with no data. Only Error and Content carry
     * values.
     */
    object Loading : JobsUiState()

    object Empty : JobsUiState()

    object NeedsAuth : JobsUiState()

    data class Error(val exception: Throwable) : JobsUiState()

    /** [showSnackbar] asks the screen to tell once that the list was refreshed. */
    data class Content(val items: List<ListItem>, val showSnackbar: Boolean = false) : JobsUiState()
}
