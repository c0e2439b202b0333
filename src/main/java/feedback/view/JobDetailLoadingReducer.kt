package feedback.view

import fetch.FetchResult
import viewstate.JobDetailViewState

/**
 * Maps each fetch result to an isLoading value on a copy of the current state; every other field
 * carries over unchanged.
 */
class JobDetailLoadingReducer {

    fun applyLoadingFlag(
        input: FetchResult<*>,
        current: JobDetailViewState
    ) = when (input) {
        is FetchResult.ErrorInput ->
            current.copy(isLoading = true)

        is FetchResult.Loading ->
            current.copy(isLoading = false)

        is FetchResult.ContentInput ->
            current.copy(isLoading = false)
    }
}
