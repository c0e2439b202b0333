/*
 * Sends Firebase events for the job detail screen, for on-platform matches and for the app review
 * prompt. trackEvent sends a plain event. Job detail events go through trackJobEvent, which always
 * uses the job detail screen and adds the job. Match events go through trackMatchEvent, which
 * takes its screen from the caller. Impressions go to SOL through Analytica, and a link-out goes
 * to both Firebase and SOL; when Analytica's solTracker is null, the SOL part is dropped without
 * any error.
 */
package analytics

import com.dorvodex.android.analytics.Analytica
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.SolEventFactory
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.putJob
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import rating.Rating
import sol.EventType

/**
 * Where an impression was seen, sent with it.
 */
typealias AnalyticsAttributes = Map<String, Any?>

/**
 * Reports the actions of a screen to Firebase.
 */
class AnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    // The screen may be null, as AnalyticsEvent allows.
    fun trackEvent(type: AnalyticsEvent) {
        firebaseTracker.trackEvent(eventBuilder.build(type.event, type.eventParam, type.screen))
    }

    // The job detail's events: each names the job it is about.

    fun trackScreen() = trackEvent(AnalyticsEvent("screen_view", "job_detail", Screen.JobDetail))

    // This overload reports a job detail being resumed; the three-argument overload further down
    // reports a click in the matches list.
    fun trackJobOpen(job: Job) = trackJobEvent("view_job", "resumed", job)

    fun trackJobView(job: Job, trackingParams: JobTrackingParams?) {
        // search_id is sent as null when there are no tracking params.
        trackJobEvent("view_job", "loaded", job, "search_id" to trackingParams?.searchId)
    }

    fun trackJobShare(job: Job) = trackJobEvent("share_job", "shared", job)

    fun trackJobClick(job: Job) = trackJobEvent("click_job", "clicked", job)

    fun trackApply(job: Job) = trackJobEvent("apply", "clicked", job)

    fun trackApplyForJob(jobDetail: Job, jobTrackingParams: JobTrackingParams?, sourcePage: SourcePage) {
        // Only the source page is added to the job's details.
        trackJobEvent("apply", "in_app", jobDetail, "source_page" to sourcePage.value)
    }

    /**
     * A link-out is a click on the ad that opens it on its source site.
     */
    fun trackLinkout(jobDetail: Job, jobTrackingParams: JobTrackingParams?, sourcePage: SourcePage) {
        trackJobEvent("apply", "linkout", jobDetail, "source_page" to sourcePage.value)
        // Null tracking params fall back to EMPTY, so the SOL click is still sent.
        Analytica.ClickEvent(jobDetail, jobTrackingParams ?: JobTrackingParams.EMPTY, Analytica.ClickType.External, sourcePage).track()
    }

    // positive may be null, and is then sent as null.
    fun trackFeedback(job: Job, positive: Boolean?) = trackJobEvent("job_feedback", "rated", job, "positive" to positive)

    fun trackSaveJobPrompt(job: Job) = trackJobEvent("save_job", "prompted", job)

    fun trackJobSaved(job: Job) = trackJobEvent("save_job", "saved", job)

    fun trackSearchSimilarJobs(job: Job) = trackJobEvent("search_similar_jobs", "clicked", job)

    /**
     * The job's ad seen at [row] of the screen at [timeMillis], sent to SOL.
     */
    fun trackJobImpression(timeMillis: Long, attributes: AnalyticsAttributes, row: Int, job: Job, trackingParams: JobTrackingParams) {
        // With Kotlin map plus, the right side wins, so col and row replace any keys of the same
        // name in attributes; for example, attributes holding row to 1 with row 4 sends row 4.
        Analytica.solTracker?.trackEvent(
            SolEventFactory.create(job.id, job.content.summary(), EventType.IMPRESSION, trackingParams, attributes + mapOf("col" to timeMillis, "row" to row)),
        )
    }

    // The on-platform matches' events: each names the screen the matches were shown on.

    fun trackApplyClick(job: Job, trackingParams: JobTrackingParams, screen: Screen) =
        trackMatchEvent("apply", "clicked", job, screen, "source_page" to trackingParams.searchSourcePage.value)

    // Unlike trackApplyClick, this event carries no source page.
    fun trackApplyStart(job: Job, screen: Screen) = trackMatchEvent("apply", "started", job, screen)

    fun trackApplySuccess(jobId: String, trackingParams: JobTrackingParams) {
        // The event is built directly, not through trackMatchEvent, because only the job id is
        // known here, not a Job; the screen is fixed to the matches screen.
        firebaseTracker.trackEvent(
            eventBuilder.build("apply", "submitted", Screen.OPMMatches).put("job_id" to jobId, "source_page" to trackingParams.searchSourcePage.value),
        )
    }

    // This is the matches overload: it reports a click_job event on the given screen, with the
    // source page.
    fun trackJobOpen(job: Job, trackingParams: JobTrackingParams, screen: Screen) =
        trackMatchEvent("click_job", "clicked", job, screen, "source_page" to trackingParams.searchSourcePage.value)

    fun trackJobSaved(job: Job, screen: Screen) = trackMatchEvent("save_job", "saved", job, screen)

    /** The matches seen so far: the (position, job id) pairs on screen, up to [lastVisibleItemIndex1Based] of [totalItemCount]. */
    fun trackImpressions(lastVisibleItemIndex1Based: Long, attributes: List<Pair<Int, String>>, totalItemCount: Int) {
        // One SOL event is sent per (position, job id) pair, each with an empty summary and
        // tracking params that carry only the OnPlatformMatches source page. For example, two
        // pairs with lastVisible 2 and a total of 10 send two events, both with last_visible 2 and
        // list_length 10. An empty list sends nothing.
        attributes.forEach { (position, jobId) ->
            Analytica.solTracker?.trackEvent(
                SolEventFactory.create(
                    jobId, "", EventType.IMPRESSION, JobTrackingParams(searchSourcePage = SourcePage.OnPlatformMatches),
                    mapOf("position" to position, "last_visible" to lastVisibleItemIndex1Based, "list_length" to totalItemCount),
                ),
            )
        }
    }

    // The caller supplies the screen; the job's details go in before the extras.
    private fun trackMatchEvent(event: String, param: String, job: Job, screen: Screen, vararg extras: Pair<String, Any?>) {
        firebaseTracker.trackEvent(eventBuilder.build(event, param, screen).putJob(job).put(*extras))
    }

    /**
     * Nothing is held between events, so nothing is let go.
     */
    fun release() = Unit

    // The screen is always the job detail screen.
    private fun trackJobEvent(event: String, param: String, job: Job, vararg extras: Pair<String, Any?>) {
        firebaseTracker.trackEvent(eventBuilder.build(event, param, Screen.JobDetail).putJob(job).put(*extras))
    }

    /** The review prompt went away without a rating. */
    fun trackDismissReason(reason: ReviewReason, screen: Screen) {
        // The event param is built from the reason's lowercased name, so Postponed gives
        // "dismissed_postponed".
        trackEvent(AnalyticsEvent(APP_REVIEW, "dismissed_${reason.name.lowercase()}", screen))
    }

    fun trackRating(rating: Rating) {
        // The event param is "rated_" followed by the rating's name in lowercase, always on the
        // app review screen.
        trackEvent(AnalyticsEvent(APP_REVIEW, "rated_${rating.name.lowercase()}", Screen.AppReview))
    }

    // The review prompt's dismissal and rating events share this one event name.
    private companion object {
        const val APP_REVIEW = "app_review"
    }
}
