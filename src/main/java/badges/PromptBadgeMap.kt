package badges

import com.dorvodex.android.ng.domain.PromptBadge

/**
 * The API's prompt badge names and the badge each stands for.
 */
object PromptBadgeMap {
    /**
     * A new map is built on each call, and a name not in it looks up to null.
     */
    fun map(): Map<String?, PromptBadge?> = mapOf(
        "early_applicant" to PromptBadge.EarlyApplicant,
        "expiring_soon" to PromptBadge.ExpiringSoon,
    )
}
