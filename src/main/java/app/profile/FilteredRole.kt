/*
 * Holds one role's id, localized display name and deprecated flag.
 */
package app.profile

data class FilteredRole(
    val id: String,
    val displayName: String,
    val deprecated: Boolean
)
