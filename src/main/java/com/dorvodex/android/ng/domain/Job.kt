package com.dorvodex.android.ng.domain

import job.JobContent
import job.UserParam

data class Job(
    val content: JobContent,
    val userParam: UserParam,
    val defaultAction: ShowJobDetailActions = ShowJobDetailActions.OpenJobDetailActivity
) {
    /**
     * Delegates to the content, so a stub's id is the jobId it was built with.
     */
    val id: String
        get() = content.id

    /**
     * The stub returns a Pair of job and its deep-link tracking params, so callers must
     * destructure both.
     */
    companion object {
        /*Creates a stub job for the case that only the job id and title are known,
        without any of the other job data.
        */
        fun createDeepLinkStub(
            jobId: String,
            siteId: String,
            jobTitle: String,
            sourcePage: SourcePage,
            referrer: String?,
            campaign: String?,
            abExperiments: Set<String>
        ) = Job(
            JobContent(
                id = jobId,
                title = jobTitle,
            ),
            UserParam(
                jobId = jobId,
            ),
        ) to JobTrackingParams.createForDeepLink(
            siteId,
            sourcePage,
            referrer,
            campaign,
            abExperiments
        )
    }
}
