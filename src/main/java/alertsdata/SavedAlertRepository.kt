/*
 * Keeps the signed-in user's saved alerts in one StateFlow that screens read through data.
 * refreshAlerts replaces the held list with what the API returns. delete and update call the API
 * first and change the held list only after that call returns, so a call that throws leaves the
 * list as it was. clear sets the list back to null. While the list is null, delete and update
 * still call the API, but the list stays null.
 */
package alertsdata

import alerts.SavedAlertsStore
import app.quanoza.mapping.SavedAlertMapper
import com.dorvodex.android.domain.SavedAlert
import com.dorvodex.android.features.common.data.network.executeApiCall
import com.dorvodex.android.features.common.data.network.executeNoContentApiCall
import com.dorvodex.android.features.quanoza.data.network.SavedAlertRequest
import com.dorvodex.android.features.quanoza.data.network.SavedAlertService
import dispatchers.AppDispatchers
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The signed-in user's saved alerts, kept after the first load; null until loaded and after a
 * clear. A delete or an update is kept once the API took it.
 */
@Singleton
class SavedAlertRepository @Inject constructor(
    private val service: SavedAlertService,
    private val dispatchers: AppDispatchers,
) : SavedAlertsStore {

    /**
     * Null means not loaded yet or cleared, which is not the same as an empty list the API
     * returned.
     */
    private val alerts = MutableStateFlow<List<SavedAlert>?>(null)

    val data: StateFlow<List<SavedAlert>?> = alerts

    suspend fun refreshAlerts(userId: String, siteId: String) {
        val response = executeApiCall(dispatchers.io) { service.getAlerts(userId, siteId) }
        // The mapped response replaces the whole list rather than being merged into it.
        alerts.value = SavedAlertMapper.toQuanoZa(response)
    }

    suspend fun delete(userId: String, alertId: String) {
        executeNoContentApiCall(dispatchers.io) { service.deleteAlert(userId, alertId) }
        // The other alerts keep their order; an id that is not in the list leaves it unchanged.
        alerts.value = alerts.value?.filterNot { it.id == alertId }
    }

    suspend fun update(userId: String, alert: SavedAlert) {
        val params = alert.searchParams
        // Salary and distance are held as text; text that does not parse as a number is sent as
        // null, so "50k" gives salaryMin null.
        val request = SavedAlertRequest(
            siteId = params.siteId,
            keywords = params.keywords,
            location = params.location,
            salaryMin = params.salary?.toLongOrNull(),
            distanceKms = params.distance?.toIntOrNull(),
            workType = params.workType,
            emailEnabled = alert.isEmailEnabled,
        )
        executeNoContentApiCall(dispatchers.io) { service.updateAlert(userId, alert.id, request) }
        // The given alert takes the place of the held alert with the same id, keeping its
        // position; the others stay as they are.
        alerts.value = alerts.value?.map { if (it.id == alert.id) alert else it }
    }

    override fun clear() {
        alerts.value = null
    }
}
