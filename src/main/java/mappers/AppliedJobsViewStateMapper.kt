/*
 * Turns each result of the applications fetch into the applied jobs list's next state, given the
 * state on screen now, so the screen only renders what it gets back.
 */
package mappers

import app.myjobs.model.JobsUiState
import app.myjobs.model.ListItem
import app.myjobs.screen.AppliedCardData
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Job
import fetch.FetchResult
import javax.inject.Inject

/**
 * The applied jobs list from a fetch of the applications: the link to the statuses' legend, then
 * a card per application with its status.
 */
class AppliedJobsViewStateMapper @Inject constructor() {
    /**
     * A Loading result keeps rows already on screen, so a reload does not blank the list; from
     * Loading, Empty or Error it shows Loading. An error replaces whatever was on screen, rows
     * included.
     */
    fun map(result: FetchResult<List<Job>>, current: JobsUiState): JobsUiState = when (result) {
        is FetchResult.Loading -> current as? JobsUiState.Content ?: JobsUiState.Loading
        is FetchResult.ErrorInput -> JobsUiState.Error(result.error)
        is FetchResult.ContentInput ->
            if (result.data.isEmpty()) {
                // With no applications the help row is left out too, since Empty is chosen before
                // any rows are built.
                JobsUiState.Empty
            } else {
                JobsUiState.Content(
                    listOf(ListItem.Help(R.string.applied_jobs_help_message, R.string.applied_jobs_help_link)) +
                        result.data.map { job ->
                            ListItem.AppliedJob(
                                jobId = job.id,
                                job = AppliedCardData(
                                    title = job.content.title,
                                    employer = job.content.employer,
                                    location = job.content.location,
                                    status = job.userParam.applicationStatus,
                                    statusUpdateTime = job.userParam.statusUpdateTime,
                                ),
                            )
                        },
                )
            }
    }
}
