/*
 * Copies the API's role taxonomies into RoleItems in the same order, keeping each role's
 * deprecated flag. Every name's language tag is turned into a Locale, which ProfileMapper's
 * localName later matches against the device locale.
 */
package profile.mapper

import app.model.RoleItem
import java.util.Locale
import javax.inject.Inject
import profile.repository.NameBody
import profile.repository.RoleItemResponse

/** Maps the API's role taxonomies to [RoleItem]s. */
class RolesMapper @Inject constructor() {
    fun mapList(items: List<RoleItemResponse>): List<RoleItem> = items.map(::map)

    fun map(item: RoleItemResponse): RoleItem = RoleItem(
        siteIds = item.titles,
        industries = item.industries.map { industry ->
            RoleItem.Industry(
                industry.id,
                names(industry.names),
                industry.roles.map { RoleItem.Role(it.id, names(it.names), it.deprecated) },
            )
        },
    )

    /**
     * A tag such as "en-SG" becomes the Locale for English in Singapore.
     */
    private fun names(names: List<NameBody>) = names.map { RoleItem.Name(Locale.forLanguageTag(it.locale), it.name) }
}
