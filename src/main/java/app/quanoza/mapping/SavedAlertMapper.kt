/*
 * Maps a saved-alert API response to domain SavedAlert objects, one for each data entry, in the
 * same order. Each entry's attributes become search parameters.
 */
package app.quanoza.mapping

import com.dorvodex.android.domain.SavedAlert
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.quanoza.data.network.SavedAlertAttributes
import com.dorvodex.android.features.quanoza.data.network.SavedAlertResponse
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.network.models.Datum

object SavedAlertMapper {

    /**
     * A missing emailEnabled is treated as false, so the alert is never left with a null email
     * setting.
     */
    private fun toSavedAlert(it: Datum<SavedAlertAttributes>) =
        SavedAlert(
            id = it.id,
            isEmailEnabled = it.attributes.emailEnabled ?: false,
            searchParams = it.attributes.toSearchParams()
        )

    /**
     * Null keywords and location become empty strings. salaryMin and distanceKms are turned into
     * strings with toString but stay null when missing. Freshness is always NewJobs, whatever the
     * stored alert says.
     */
    private fun SavedAlertAttributes.toSearchParams() = SearchParams(
        siteId = siteId,
        keywords = keywords.orEmpty(),
        location = location.orEmpty(),
        salary = salaryMin?.toString(),
        distance = distanceKms?.toString(),
        workType = workType,
        freshness = SearchFreshness.NewJobs()
    )

    fun toQuanoZa(savedAlertResponse: SavedAlertResponse): List<SavedAlert> {
        return savedAlertResponse.data.map { toSavedAlert(it) }
    }
}
