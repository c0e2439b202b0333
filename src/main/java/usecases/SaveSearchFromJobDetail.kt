package usecases

import alerts.SavedAlertsStore
import app.jobs.UserRepository
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.quanoza.data.network.SavedAlertRequest
import com.dorvodex.android.features.quanoza.data.network.SavedAlertService
import com.dorvodex.android.ng.domain.Job
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.ClipboardHelper
import retrofit2.HttpException

/**
 * Saves, as a job alert of the signed-in user, the search a job was found with; a job opened
 * without a search saves a search for its title and location. Signed out, nothing is saved. The
 * request outlives the screen and its failure is only logged.
 */
class SaveSearchFromJobDetail @Inject constructor(
    private val service: SavedAlertService,
    private val userRepository: UserRepository,
    private val applicationScope: CoroutineScope,
    private val savedAlertsStore: SavedAlertsStore,
) {
    operator fun invoke(job: Job, sourcePage: String, searchParams: SearchParams?) {
        // Signed out: returns at once without a request.
        val userId = userRepository.getUserId() ?: return
        // Without search params the alert is for the job's title and location; other filters keep
        // SearchParams' defaults.
        val params = searchParams ?: SearchParams(keywords = job.content.title, location = job.content.location)
        // An empty site id falls back to the user's site; salary and distance that do not parse
        // are sent as null.
        val request = SavedAlertRequest(
            siteId = params.siteId.ifEmpty { userRepository.getSiteId() },
            keywords = params.keywords,
            location = params.location,
            salaryMin = params.salary?.toLongOrNull(),
            distanceKms = params.distance?.toIntOrNull(),
            workType = params.workType,
            emailEnabled = true,
        )
        // The application scope, so leaving the screen does not cancel the request.
        applicationScope.launch {
            try {
                val response = service.createAlert(userId, request)
                // A response that is not successful becomes an HttpException, so it is logged like
                // a network failure and the store is kept.
                if (!response.isSuccessful) throw HttpException(response)
                // The alerts tab loads the user's alerts again, the new one with them
                savedAlertsStore.clear()
            } catch (e: Exception) {
                // Every failure is only logged; the user is not told and nothing is retried.
                ClipboardHelper.logError(e, "Failed to save the search from $sourcePage")
            }
        }
    }
}
