package feedback.view

import javax.inject.Inject
import fetch.FetchResult
import viewstate.JobDetailViewState

/**
 * Maps each fetch result to an isSaved value on a copy of the current state; every other field
 * carries over unchanged.
 */
class DeleteJobViewStateMapper @Inject constructor() {

    /**
     * Loading already shows the job unsaved. On error it shows as saved again, since the delete
     * did not go through.
     */
    fun applyDeleteResult(
        input: FetchResult<*>,
        current: JobDetailViewState
    ) = when (input) {
        is FetchResult.ErrorInput ->
            current.copy(isSaved = true)

        is FetchResult.Loading ->
            current.copy(isSaved = false)

        is FetchResult.ContentInput ->
            current.copy(isSaved = false)
    }
}
