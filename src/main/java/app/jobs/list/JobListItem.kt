package app.jobs.list

import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams

/**
 * A job of a list with where it was shown and the search that found it.
 */
data class JobListItem(
    val job: Job,
    val trackingParams: JobTrackingParams?,
    val searchParams: SearchParams,
)
