package state

import android.net.Uri
import auth.RequestAuthInterimEvent
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SourcePage

/**
 * What the job detail asks its screen to do once.
 */
sealed class JobDetailEffect {
    /** Run [searchParams]; the Compose search screens are used when [shouldReopenSearchFilters]. */
    data class SearchParamsChanged(val searchParams: SearchParams, val shouldReopenSearchFilters: Boolean) : JobDetailEffect()

    data class OpenUri(val uri: Uri) : JobDetailEffect()

    /** Back from a link-out: ask for feedback on the ad. */
    data object FeedbackPrompt : JobDetailEffect()

    /** Back from a link-out: ask whether the user applied. */
    data object Dismiss : JobDetailEffect()

    /**
     * Sign-in is needed first; reason says what it is for.
     */
    data class RequestAuth(val reason: RequestAuthInterimEvent.AuthReason) : JobDetailEffect()

    /** Confirm the link-out to [applyLink]. */
    data class ApplyLink(val applyLink: String) : JobDetailEffect()

    /** Apply in the app with the user's profile. */
    data class Apply(
        val jobId: String,
        val jobTitle: String,
        val companyName: String,
        val location: String,
        val isQuickApply: Boolean,
        val applyUrl: String?,
        val sourcePage: SourcePage,
        val isFromSearch: Boolean,
        val trackingParams: JobTrackingParams?,
        val searchInputs: SearchInputs?,
    ) : JobDetailEffect()

    /**
     * Start a new search from this job's title and location.
     */
    data class SearchSimilarJobs(val title: String, val location: String) : JobDetailEffect()

    /**
     * The subject and body of the share sheet.
     */
    data class ShareJob(val subject: String, val text: String) : JobDetailEffect()

    /**
     * Leave the job detail.
     */
    data object Back : JobDetailEffect()
}
