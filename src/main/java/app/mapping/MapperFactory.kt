package app.mapping

import app.jobs.AppliedJobCardState
import app.jobs.list.JobCardCallbacks
import com.dorvodex.android.ng.domain.ApplicationStatus
import com.dorvodex.android.ng.domain.Job
import javax.inject.Inject

/**
 * Makes the job card mapper of a list, with one-click apply on the cards or not.
 */
class MapperFactory @Inject constructor() {
    /**
     * Each call builds a new mapper, and its one-click flag stays fixed for that mapper's whole
     * life.
     */
    fun create(isOneClickApply: Boolean) = JobCardMapper(isOneClickApply)
}

/**
 * Cards get no apply action when one-click apply is off or the job is already applied, because
 * onApply is null in both cases.
 */
class JobCardMapper(private val isOneClickApply: Boolean) {

    /**
     * The cards of [jobs], each reporting to [events]; a card keeps the apply spinner of the card
     * it replaces.
     */
    fun mapJobsToState(jobItems: List<AppliedJobCardState>, jobs: List<Job>, events: JobCardCallbacks) =
        jobs.map { job ->
            AppliedJobCardState(
                jobTitle = job.content.title,
                advertisementTitle = job.content.employer,
                locationTitle = job.content.location,
                applyStatus = if (job.userParam.isApplied) ApplicationStatus.Submitted else null,
                appliedAt = null,
                videoScreeningState = null,
                onVideoClicked = {},
                onViewDetails = { events.onJobTapped(job.id) },
                jobId = job.id,
                isSaved = job.userParam.isSaved,
                isApplyLoading = jobItems.any { it.jobId == job.id && it.isApplyLoading },
                onToggleSave = { events.onToggleSave(job.id) },
                onApply = if (isOneClickApply && !job.userParam.isApplied) ({ events.onApplyClicked(job.id) }) else null,
            )
        }

    /**
     * Only cards whose jobId matches change, and every duplicate of that id changes with them.
     * With no match, the list comes back equal to the input.
     */
    fun withApplyLoading(jobItems: List<AppliedJobCardState>, jobId: String, isLoading: Boolean) =
        jobItems.map { if (it.jobId == jobId) it.copy(isApplyLoading = isLoading) else it }
}
