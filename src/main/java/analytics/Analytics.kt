/*
 * Each public method names an event and what happened, and hands them to the private track. track
 * builds a Firebase event for a screen, adds the source page (null when none is given) and any
 * extra pairs, adds the job's details when a job is given, and sends it. snapshot is the
 * exception: it goes to the impression tracker instead of Firebase. Most events are reported
 * against the search results screen; the profile events use the profile screen, and logScreen uses
 * the screen it is given.
 */
package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder.SaveSearchButtonPosition
import com.dorvodex.android.analytics.behaviour.eventbuilder.putJob
import com.dorvodex.android.analytics.impression.Snapshot
import com.dorvodex.android.analytics.impression.SolImpressionTracker
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject

/**
 * Reports the profile tab's and the search results screen's actions to Firebase.
 */
class Analytics @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
    private val impressionTracker: SolImpressionTracker,
) {
    fun trackProfileView(sourcePage: SourcePage) = track("profile", "viewed", Screen.Profile, sourcePage)

    fun trackCreateProfile(sourcePage: SourcePage) = track("profile", "create_started", Screen.Profile, sourcePage)

    /**
     * This sends the same event as logScreen(Screen.SearchResults).
     */
    fun trackScreenView() = track("screen_view", "shown", Screen.SearchResults)

    fun trackNotificationPermissionGranted() = track("notification_permission", "granted", Screen.SearchResults)

    fun logScreen(screen: Screen) = track("screen_view", "shown", screen)

    /**
     * The source page comes from the search context; keywords and location are sent as extra
     * pairs.
     */
    fun trackSearch(params: SearchParams, searchContext: SearchContext) =
        track("search", "started", Screen.SearchResults, searchContext.sourcePage, "keywords" to params.keywords, "location" to params.location)

    /**
     * The source page is passed as null explicitly so that the pairs can follow by position.
     * result_count is the pagination's total number of jobs, not the count on this page.
     */
    fun trackResults(jobSearch: JobSearch) =
        track("search", "results", Screen.SearchResults, null, "search_id" to jobSearch.id, "result_count" to jobSearch.pagination.totalJobs)

    /**
     * The job must be passed by name because it comes after the vararg. The source page is taken
     * from the job's tracking params.
     */
    fun jobClick(job: Job, trackingParams: JobTrackingParams) =
        track("job", "clicked", Screen.SearchResults, trackingParams.searchSourcePage, job = job)

    fun sponsoredClick() = track("sponsored_job", "clicked", Screen.SearchResults)

    fun saveJob(job: Job) = track("save_job", "clicked", Screen.SearchResults, job = job)

    fun jobSaved(job: Job) = track("save_job", "saved", Screen.SearchResults, job = job)

    /**
     * The button position is sent as its enum constant's name. No source page is sent here.
     */
    fun saveSearchClicked(params: SearchParams, position: SaveSearchButtonPosition, currentPage: Int, resultCount: Int) =
        track("save_search", "clicked", Screen.SearchResults, null, "keywords" to params.keywords, "button_position" to position.name,
            "page" to currentPage, "result_count" to resultCount)

    /**
     * Unlike saveSearchClicked, this event carries a source page, which it takes from the search
     * inputs' context.
     */
    fun saveSearchResult(searchInputs: SearchInputs, buttonPosition: SaveSearchButtonPosition, currentPage: Int, resultCount: Int) =
        track("save_search", "saved", Screen.SearchResults, searchInputs.searchContext.sourcePage, "keywords" to searchInputs.searchParams.keywords,
            "button_position" to buttonPosition.name, "page" to currentPage, "result_count" to resultCount)

    /** The job cards a results list shows, for the impression tracker to count. */
    fun snapshot(snapshot: Snapshot) = impressionTracker.onSnapshot(snapshot)

    /**
     * job comes after the vararg, so callers can set it only by name.
     */
    private fun track(
        event: String,
        eventParam: String,
        screen: Screen,
        sourcePage: SourcePage? = null,
        vararg params: Pair<String, Any?>,
        job: Job? = null,
    ) {
        // source_page is always put, even when its value is null.
        val built = eventBuilder.build(event, eventParam, screen).put("source_page" to sourcePage?.value).put(*params)
        // The job's details are added only when a job was given; otherwise the built event is sent
        // as it is.
        firebaseTracker.trackEvent(job?.let { built.putJob(it) } ?: built)
    }
}
