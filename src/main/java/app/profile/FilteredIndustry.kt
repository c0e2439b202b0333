/*
 * Holds one industry's id, localized display name and its roles.
 */
package app.profile

data class FilteredIndustry(
    val id: String,
    val displayName: String,
    val roles: List<FilteredRole>
)
