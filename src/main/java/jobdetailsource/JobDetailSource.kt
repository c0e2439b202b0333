package jobdetailsource

import com.dorvodex.android.ng.domain.JobDetail

/**
 * Where a job's detail comes from; an empty user id asks as a signed-out user.
 */
interface JobDetailSource {
    /**
     * Suspends, so it must be called from a coroutine; jobId names the ad to fetch.
     */
    suspend fun fetchJobDetail(
        jobId: String,
        siteId: String,
        userId: String,
        locale: String,
        isFromSearch: Boolean,
    ): JobDetail
}
