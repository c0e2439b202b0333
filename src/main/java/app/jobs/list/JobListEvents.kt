package app.jobs.list

import auth.RequestAuthInterimEvent
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.JobTrackingParams

/**
 * What a job list asks its screen to do once.
 */
sealed class JobListEvents {
    /** The profile is missing or incomplete, so the job can't be applied for with it. */
    data class ShowApplyError(val jobId: String) : JobListEvents()

    /**
     * Sign-in must come first, for the given reason.
     */
    data class RequestAuth(val reason: RequestAuthInterimEvent.AuthReason) : JobListEvents()

    /**
     * Carries the search inputs the job was found with; url and trackingParams may be absent.
     */
    data class OpenJob(
        val jobId: String,
        val url: String?,
        val siteId: String,
        val isQuickApply: Boolean,
        val inputs: SearchInputs,
        val trackingParams: JobTrackingParams?,
    ) : JobListEvents()
}
