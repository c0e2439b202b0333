/*
 * Pairs a job with the tracking parameters for that search result.
 */
package app.jobs

import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams

data class SearchResultItem(
    val job: Job,
    val trackingParams: JobTrackingParams,
)
