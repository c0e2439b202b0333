package job

import app.salary.Salary
import com.dorvodex.android.ng.domain.PromptBadge
import java.time.Instant

/**
 * What a job ad says.
 */
data class JobContent(
    val id: String,
    val title: String,
    val location: String = "",
    val salary: Salary? = null,
    // The work types as shown, such as "Full time, Casual"
    val workTypes: String = "",
    val descriptionText: String = "",
    val isExpired: Boolean = false,
    val isSponsored: Boolean = false,
    // The site the ad comes from, or null for an ad of this site
    val externalSource: String? = null,
    // What a job's detail adds to what a search result gives
    val employer: String = "",
    val countryCode: String = "",
    // The full ad; null while only the search result's part is known
    val description: String? = null,
    val displayTitle: String? = null,
    val shareableLink: String? = null,
    val listedDate: Instant? = null,
    val isDirectPosting: Boolean = false,
    val externalUrl: String? = null,
    val applyDirectUrl: String? = null,
    val isQuickApply: Boolean = false,
    val advertiserName: String = "",
    val promptBadge: PromptBadge? = null,
    val boostToken: String? = null,
    val rating: Float? = null,
    val ratingCount: Int? = null,
    val feedbackSummary: String? = null,
    // When the detail was fetched
    val fetchedAt: Instant? = null,
    // The employer asks those who applied for a video answer
    val isActionRequired: Boolean = false,
    val isFeatured: Boolean = false,
    // The skills asked for, as shown: "Excel, Customer service"
    val skills: String = "",
) {
    /**
     * An ad of this site, applied for here rather than on another site.
     */
    fun isOnSite(): Boolean = externalSource == null

    /**
     * The ad in one line: title and location.
     */
    fun summary(): String = listOf(title, location).filter { it.isNotBlank() }.joinToString(" - ")
}
