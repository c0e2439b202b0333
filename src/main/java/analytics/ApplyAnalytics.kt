/*
 * Every method sends a "profile_apply" event whose param is the step reached, plus any extra
 * pairs. The event is reported on the ProfileApply screen unless trackApplyStart passes a
 * different screen.
 */
package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject

/**
 * Reports the steps of applying for a job with the profile.
 */
class ApplyAnalytics @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {

    /**
     * The screen comes after the vararg, so it has to be named.
     */
    fun trackApplyStart(jobId: String, siteId: String, sourcePage: SourcePage, screen: Screen) =
        track("started", "job_id" to jobId, "site_id" to siteId, "source_page" to sourcePage.value, screen = screen)

    fun trackMissingProfile() = track("profile_missing")

    fun trackIncompleteProfile() = track("profile_incomplete")

    fun trackCompleteProfile() = track("profile_complete")

    fun trackShowMissingProfile(sourcePage: SourcePage) = track("missing_profile_shown", "source_page" to sourcePage.value)

    fun trackCancel(sourcePage: SourcePage) = track("cancelled", "source_page" to sourcePage.value)

    fun trackSkip(sourcePage: SourcePage) = track("skipped", "source_page" to sourcePage.value)

    fun trackApplyClicked(jobId: String, jobTitle: String, location: String, listingSource: String) =
        track("clicked", "job_id" to jobId, "job_title" to jobTitle, "location" to location, "listing_source" to listingSource)

    /**
     * searchId may be null, and is then sent as null.
     */
    fun trackApplySubmitted(jobId: String, searchId: String?) = track("submitted", "job_id" to jobId, "search_id" to searchId)

    /**
     * screen comes after the vararg, so it defaults to ProfileApply and can be set only by name.
     */
    private fun track(param: String, vararg extras: Pair<String, Any?>, screen: Screen = Screen.ProfileApply) =
        firebaseTracker.trackEvent(eventBuilder.build("profile_apply", param, screen).put(*extras))
}
