/*
 * Holds display data for one job card: identity and text fields, saved and expired flags, badges,
 * an optional date, and optional one-click-apply state. Defaults let callers leave out apply state
 * and the debug highlight.
 */
package app.myjobs.screen

import com.dorvodex.android.ng.domain.PromptBadge
import java.time.Instant

data class JobCardData(
    val id: String,
    val title: String,
    val employer: String,
    val location: String,
    val isSaved: Boolean,
    val freshnessBadgeViewState: FreshnessBadgeViewState?,
    val isExpired: Boolean,
    val badges: List<Badge>,
    val jobDate: JobDate?,
    val advertiser: String?,
    val apply: OneClickApply? = null,
    val promptBadgeType: PromptBadge?,
    val showDebugHighlight: Boolean = false
) {
    data class OneClickApply(
        val isLoading: Boolean,
        val isApplied: Boolean,
    )

    data class JobDate(
        val date: Instant,
        val type: JobDateType,
    ) {
        /**
         * Tells whether the date marks a listing or an application.
         */
        enum class JobDateType {
            LISTED,
            APPLIED_AT
        }
    }
}
