package feedback.view

import javax.inject.Inject
import fetch.FetchResult
import viewstate.JobDetailViewState

/**
 * The mirror of the delete mapper: saved while loading and on success, unsaved again when the save
 * fails.
 */
class SaveJobViewStateMapper @Inject constructor() {

    /**
     * Maps each fetch result to an isSaved value on a copy of the current state; other fields
     * carry over unchanged.
     */
    fun applySaveResult(
        input: FetchResult<*>,
        current: JobDetailViewState
    ) = when (input) {
        is FetchResult.ErrorInput ->
            current.copy(isSaved = false)

        is FetchResult.Loading ->
            current.copy(isSaved = true)

        is FetchResult.ContentInput ->
            current.copy(isSaved = true)
    }
}
