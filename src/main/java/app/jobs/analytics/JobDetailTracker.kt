/*
 * Turns a user's actions on a job in the saved or applied jobs tab into analytics events. Each
 * public method loads the job by id through the loader, maps the tab to a screen or source page,
 * builds events with the injected builders and sends them to the trackers. Opening a job sends one
 * save-job event to both the Firebase and Branch trackers. A click first sends a sponsored click
 * event if the job is sponsored, then tracks an Analytica click event, then sends a view-job
 * event.
 */
package app.jobs.analytics

import app.jobs.JobLoader
import com.dorvodex.android.analytics.Analytica
import com.dorvodex.android.analytics.BranchTracker
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.JobDetailEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveJobEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SponsoredJobEventBuilder
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import jobs.JobsTab
import javax.inject.Inject

class JobDetailTracker @Inject constructor(
    private val getJobForId: JobLoader,
    private val branchTracker: BranchTracker,
    private val firebaseTracker: FirebaseTracker,
    private val jobDetailEventBuilder: JobDetailEventBuilder,
    private val saveJobEventBuilder: SaveJobEventBuilder,
    private val sponsoredJobEventBuilder: SponsoredJobEventBuilder
) {
    /**
     * A when expression must cover every case, so adding a JobsTab value breaks compilation here
     * until it is mapped.
     */
    private fun JobsTab.toScreen() = when (this) {
        JobsTab.SavedJobs -> Screen.SavedJobs
        JobsTab.AppliedJobs -> Screen.AppliedJobs
    }

    /**
     * Gives the source page for click and view events, while toScreen gives the screen reported as
     * their source.
     */
    private fun JobsTab.toSourcePage() = when (this) {
        JobsTab.SavedJobs -> SourcePage.SavedJobs
        JobsTab.AppliedJobs -> SourcePage.AppliedJobs
    }

    /**
     * Both trackers get the same event object; the function returns what branchTracker.trackEvent
     * returns.
     */
    fun trackJobOpened(jobId: String, tab: JobsTab) =
        getJobForId.loadJob(jobId).let { job ->
            saveJobEventBuilder.create(job = job, source = tab.toScreen()).let {
                firebaseTracker.trackEvent(it)
                branchTracker.trackEvent(it)
            }
        }

    fun trackJobClicked(jobId: String, tab: JobsTab) =
        tab.toSourcePage().let { page ->
            getJobForId.loadJob(jobId).let { job ->
                if (job.content.isSponsored) {
                    firebaseTracker.trackEvent(
                        sponsoredJobEventBuilder.sponsoredJobClick(source = tab.toScreen())
                    )
                }
                // Uses empty tracking params and derives the click type from the job's external
                // source; track() sends the event itself.
                Analytica.ClickEvent(
                    job = job,
                    tp = JobTrackingParams.EMPTY,
                    type = Analytica.ClickType.fromExternal(job.content.externalSource),
                    sourcePage = page
                ).track()
                // The view event carries both the source page and the screen for the same tab.
                firebaseTracker.trackEvent(
                    jobDetailEventBuilder.viewJob(
                        job = job,
                        sourcePage = page,
                        source = tab.toScreen()
                    )
                )
            }
        }
}
