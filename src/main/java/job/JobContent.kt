package job

import app.salary.Salary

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
    val externalUrl: String? = null,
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
