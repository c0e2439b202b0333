package analytics

import app.analytics.ImpressionAttribute
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/** Reports what the user does with the home feed's new jobs: which were seen, opened and saved. */
class FreshJobsAnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun dispatchImpressions(timeMillis: Long, attributes: List<ImpressionAttribute>, trigger: Int) =
        track("impressions", "positions" to attributes.joinToString(",") { it.position.toString() }, "trigger" to trigger)

    fun trackJobClick(jobId: String, trackingParams: JobTrackingParams) =
        track("job_click", "job_id" to jobId, "search_id" to trackingParams.searchId)

    fun trackJobSaved(jobId: String) = track("save_job", "job_id" to jobId)

    private fun track(eventParam: String, vararg props: Pair<String, Any?>) {
        firebaseTracker.trackEvent(eventBuilder.build("fresh_jobs", eventParam, Screen.Home).put(*props))
    }
}
