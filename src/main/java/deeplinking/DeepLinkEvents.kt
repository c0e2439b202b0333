package deeplinking

import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import events.Event
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs

/** A deep link to the app's home. */
object OpenHomeEvent : Event

/** A deep link to a job, with the job it names and the link it came from. */
data class OpenJobDetailEvent(
    val job: Job,
    val params: JobTrackingParams,
    val sourceUrl: String,
    val inputs: SearchInputs? = null,
) : Event
