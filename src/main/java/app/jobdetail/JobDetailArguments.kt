package app.jobdetail

import android.os.Parcelable
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.parcelize.Parcelize

/**
 * What the job detail screen is opened with (the "job_description" extra): the job, the site, where
 * it was opened from and the search it came from.
 */
@Parcelize
data class JobDetailArguments(
    val jobId: String,
    val boostToken: String?,
    val siteId: String,
    val sourcePage: SourcePage,
    val screen: Screen,
    val searchInputs: SearchInputs?,
    val trackingParams: JobTrackingParams?,
    val restartIfRunning: Boolean,
) : Parcelable
