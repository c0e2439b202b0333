/*
 * Sends events about a job list's cards to Firebase, on the screen the caller passes. A save that
 * is done uses SaveJobEventBuilder, and a save waiting for sign-in uses a "prompted" event. A job
 * click goes to both Firebase and SOL. Impressions go only to SOL, one per job; when Analytica's
 * solTracker is null, they are dropped without any error.
 */
package app.analytics

import com.dorvodex.android.analytics.Analytica
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.SolEventFactory
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveJobEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.putJob
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import sol.EventType

/**
 * Reports what the user does with a job list's cards: to Firebase, and clicks and impressions to
 * SOL.
 */
class AnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val saveJobEventBuilder: SaveJobEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    /** A save ([saved]) or a save waiting for sign-in. */
    fun trackSaveJob(job: Job, saved: Boolean, screen: Screen) {
        // When not saved, the event is "save_job"/"prompted" with the job's details.
        firebaseTracker.trackEvent(
            if (saved) saveJobEventBuilder.create(job, screen) else eventBuilder.build("save_job", "prompted", screen).putJob(job),
        )
    }

    fun trackApplyClick(job: Job, trackingParams: JobTrackingParams?, screen: Screen) {
        // search_id is sent as null when there are no tracking params.
        firebaseTracker.trackEvent(eventBuilder.build("apply", "clicked", screen).putJob(job).put("search_id" to trackingParams?.searchId))
    }

    fun trackApplySubmitted(
        jobId: String,
        siteId: String,
        title: String,
        company: String,
        isQuickApply: Boolean,
        screen: Screen,
        sourcePage: SourcePage,
    ) {
        firebaseTracker.trackEvent(
            eventBuilder.build("apply", "submitted", screen).put(
                "job_id" to jobId, "site_id" to siteId, "job_title" to title, "company" to company,
                "quick_apply" to isQuickApply, "source_page" to sourcePage.value,
            ),
        )
    }

    fun trackApplySuccess(jobId: String, trackingParams: JobTrackingParams?) {
        // The screen is null here, unlike the other apply events.
        firebaseTracker.trackEvent(eventBuilder.build("apply", "succeeded", null).put("job_id" to jobId, "search_id" to trackingParams?.searchId))
    }

    fun trackJobClick(job: Job, trackingParams: JobTrackingParams?, sourcePage: SourcePage, screen: Screen) {
        // The Firebase event goes first. The SOL click type comes from the job's external source,
        // and null tracking params fall back to EMPTY.
        firebaseTracker.trackEvent(eventBuilder.build("click_job", "clicked", screen).putJob(job).put("source_page" to sourcePage.value))
        Analytica.ClickEvent(job, trackingParams ?: JobTrackingParams.EMPTY, Analytica.ClickType.fromExternal(job.content.externalSource), sourcePage).track()
    }

    /**
     * The list's jobs as seen: one SOL impression each, with where the list showed it.
     */
    fun trackImpressions(
        sourcePage: SourcePage,
        jobs: List<Job>,
        trackingParams: List<JobTrackingParams?>,
        listLength: Long,
        attributes: List<*>,
        filteredJobsLength: Int,
    ) {
        // The job at index i uses the tracking params at i, or EMPTY when that entry is null or
        // the list is shorter; its source page is always replaced with sourcePage. So three jobs
        // with two params send the third with EMPTY. Only the size of attributes is sent.
        jobs.forEachIndexed { index, job ->
            Analytica.solTracker?.trackEvent(
                SolEventFactory.create(
                    job.id,
                    job.content.summary(),
                    EventType.IMPRESSION,
                    (trackingParams.getOrNull(index) ?: JobTrackingParams.EMPTY).copy(searchSourcePage = sourcePage),
                    mapOf("position" to index, "list_length" to listLength, "shown" to filteredJobsLength, "attributes" to attributes.size),
                ),
            )
        }
    }
}
