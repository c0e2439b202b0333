package feedback.view

import fetch.FetchResult
import viewstate.JobDetailViewState

class JobDetailRefreshReducer {

    /**
     * Maps each fetch result to an isLoading value on a copy of the current state; other fields
     * carry over unchanged.
     */
    fun applyRefreshFlag(
        input: FetchResult<*>,
        current: JobDetailViewState
    ) = when (input) {
        is FetchResult.ErrorInput ->
            current.copy(isLoading = false)

        is FetchResult.Loading ->
            current.copy(isLoading = true)

        is FetchResult.ContentInput ->
            current.copy(isLoading = true)
    }
}
