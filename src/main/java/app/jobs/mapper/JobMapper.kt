package app.jobs.mapper

import app.myjobs.model.JobsUiState
import app.myjobs.model.ListItem
import javax.inject.Inject

/**
 * The applied jobs list with video screening, from its parts: signed in or not, its rows, whether
 * it loads and whether it was refreshed.
 */
class JobMapper @Inject constructor() {
    fun initialState(): JobsUiState = JobsUiState.Loading

    /**
     * The order matters. Signed out wins over loading, and loading wins over empty, so Empty shows
     * only once loading has ended. Refreshing only adds a snackbar over the content.
     */
    fun map(hasUserId: Boolean, items: List<ListItem>, isLoading: Boolean, isRefreshing: Boolean): JobsUiState = when {
        !hasUserId -> JobsUiState.NeedsAuth
        isLoading -> JobsUiState.Loading
        items.isEmpty() -> JobsUiState.Empty
        else -> JobsUiState.Content(items, showSnackbar = isRefreshing)
    }
}
