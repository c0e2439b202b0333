package app.evleren.domain

import app.evleren.model.SavedQuery
import app.jobs.UserRepository
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import relatedjobs.toResultItems
import store.UserParamStore

/** A job near the saved location, with how it is tracked and the search it stands for. */
data class LocalMatch(val job: Job, val trackingParams: JobTrackingParams, val searchParams: SearchParams)

/** The newest jobs of the saved categories near the saved location; fails with a JoraException. */
class GetLocalMatchingJobs @Inject constructor(
    private val service: LocalJobsService,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
) {
    suspend operator fun invoke(query: SavedQuery): List<LocalMatch> {
        // Read once, so the request and the mapped results use the same site.
        val siteId = userRepository.getSiteId()
        val response = try {
            // Category ids are joined by commas, e.g. ["3", "7"] gives "3,7".
            service.getMatches(siteId, query.location, query.categoryIds.joinToString(","))
        } catch (e: CancellationException) {
            // Cancellation passes through unchanged, so a cancelled caller is not reported as an
            // error.
            throw e
        } catch (e: Exception) {
            // Any other failure is thrown as its mapped error type.
            throw e.mapToErrorType()
        }
        // Holds only the site and location, not the categories. Every match shares this one
        // object.
        val searchParams = SearchParams(siteId = siteId, location = query.location)
        return response.toResultItems(userParamStore, siteId, SourcePage.LocalJobMatches)
            .map { LocalMatch(it.job, it.trackingParams, searchParams) }
    }
}
