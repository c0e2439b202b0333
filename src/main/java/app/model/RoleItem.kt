package app.model

import java.util.Locale

/**
 * The role taxonomy of the sites in [siteIds]: industries and their roles, each named per locale.
 */
data class RoleItem(val siteIds: List<String>, val industries: List<Industry>) {
    data class Name(val locale: Locale, val name: String)

    data class Industry(val id: String, val names: List<Name>, val roles: List<Role>)

    /**
     * A deprecated role stays in the data with only this flag set, since nothing here filters it
     * out.
     */
    data class Role(val id: String, val names: List<Name>, val deprecated: Boolean)
}
