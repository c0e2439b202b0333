package mappers

import app.myjobs.model.JobsUiState
import app.myjobs.model.ListItem
import com.dorvodex.android.ng.domain.Job
import fetch.FetchResult
import javax.inject.Inject
import joblist.JobListStateMapperFactory

/**
 * The saved jobs list from a fetch of the saved jobs: a reload keeps the rows shown until the new
 * ones come.
 */
class MyJobViewStateMapper @Inject constructor(mapperFactory: JobListStateMapperFactory) {
    /**
     * One card mapper built at construction, used for every saved job.
     */
    private val cardMapper = mapperFactory.create(isListType = false)

    /**
     * A reload over shown rows keeps them until the new result comes. An error replaces them.
     */
    fun map(result: FetchResult<List<Job>>, current: JobsUiState): JobsUiState = when (result) {
        is FetchResult.Loading -> current as? JobsUiState.Content ?: JobsUiState.Loading
        is FetchResult.ErrorInput -> JobsUiState.Error(result.error)
        is FetchResult.ContentInput ->
            if (result.data.isEmpty()) {
                // An empty fetch gives Empty rather than an empty list.
                JobsUiState.Empty
            } else {
                JobsUiState.Content(result.data.map { ListItem.SavedJob(it.id, cardMapper.toUiModel(it, withEngagement = false)) })
            }
    }
}

/**
 * The saved jobs list while a job is saved or unsaved from it: the card follows the change at
 * once and goes back when the API refuses it, with a message above the list.
 */
class SavedJobViewStateMapper @Inject constructor(private val resources: app.jobs.AppResources) {
    /**
     * Only a shown list is changed; in any other state the result is dropped and the state is
     * kept.
     */
    fun map(result: FetchResult<Boolean>, current: JobsUiState, jobId: String, isSaved: Boolean): JobsUiState {
        if (current !is JobsUiState.Content) return current
        // On error the card goes back to the opposite of isSaved; loading and success both show
        // isSaved.
        val shownSaved = if (result is FetchResult.ErrorInput) !isSaved else isSaved
        // Any earlier message is removed first, so at most one shows and the next result clears
        // it.
        val items = current.items.filterNot { it is ListItem.Info }.map {
            if (it is ListItem.SavedJob && it.jobId == jobId) it.copy(job = it.job.copy(isSaved = shownSaved)) else it
        }
        return if (result is FetchResult.ErrorInput) {
            // The error message goes above every row.
            JobsUiState.Content(listOf(ListItem.Info(resources.getString(com.dorvodex.android.R.string.job_list_error_message))) + items)
        } else {
            JobsUiState.Content(items)
        }
    }
}
