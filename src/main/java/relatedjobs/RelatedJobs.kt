/*
 * Fetches job lists from two endpoints, the jobs related to one job and the signed-in user's
 * matching jobs, and turns each response into search result items through the shared toResultItems
 * mapper. Both use cases put the site id and source page into each item's tracking params and pair
 * each job with the stored user params for its id. The related-jobs use case also builds the
 * SearchInputs the list stands for from the keywords and location it is given, not from the
 * response.
 */
package relatedjobs

import app.jobs.SearchResultItem
import app.jobs.UserRepository
import app.salary.Salary
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.myjobs.data.network.JobListResponse
import dates.InstantParser
import com.dorvodex.android.features.myjobs.data.network.MyJobsService
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.ng.utils.Exceptions.UserNotAuthenticatedException
import job.JobContent
import javax.inject.Inject
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import store.UserParamStore

/**
 * Jobs like a job: the site's other jobs of its category.
 */
interface RelatedJobsService {
    @GET("jobs/{jobId}/related")
    suspend fun getRelatedJobs(
        @Path("jobId") jobId: String,
        @Query("siteId") siteId: String,
        @Query("limit") limit: Int,
    ): JobListResponse
}

/** The jobs related to a job, and the search they stand for. */
data class RelatedJobs(val jobs: List<SearchResultItem>, val searchInputs: SearchInputs)

/**
 * The jobs like the one applied for ([profileId]), as results of a search for [keywords] in
 * [locationId] from [page].
 */
class GetRelatedJobsUseCase @Inject constructor(
    private val service: RelatedJobsService,
    private val userParamStore: UserParamStore,
) {
    suspend fun execute(profileId: String, locationId: String, keywords: String, limit: Int, page: SourcePage, siteId: String): RelatedJobs {
        // The profileId is sent as the path's jobId. Keywords and locationId play no part in the
        // request and only shape the returned searchInputs.
        val response = service.getRelatedJobs(profileId, siteId, limit)
        return RelatedJobs(
            jobs = response.toResultItems(userParamStore, siteId, page),
            searchInputs = SearchInputs(SearchParams(siteId = siteId, keywords = keywords, location = locationId), SearchContext(page)),
        )
    }
}

/**
 * The signed-in user's matching jobs on their site; asking while signed out fails.
 */
class MatchingJobsUseCase @Inject constructor(
    private val service: MyJobsService,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
) {
    suspend fun execute(limit: Int, page: SourcePage): List<SearchResultItem> {
        // Fails before any request when there is no user id. The site id is read only after that
        // check.
        val userId = userRepository.getUserId() ?: throw UserNotAuthenticatedException()
        val siteId = userRepository.getSiteId()
        return service.getMatchingJobs(userId, siteId, limit).toResultItems(userParamStore, siteId, page)
    }
}

internal fun JobListResponse.toResultItems(userParamStore: UserParamStore, siteId: String, page: SourcePage) =
    data.map { datum ->
        val attributes = datum.attributes
        // A missing salary becomes null, and a missing job type, abstract or company becomes
        // empty; listedAt is converted through InstantParser.
        val content = JobContent(
            id = datum.id,
            title = attributes.title,
            location = attributes.location,
            salary = attributes.salary?.let { Salary.Fixed(it) },
            workTypes = attributes.jobType.orEmpty(),
            descriptionText = attributes.abstract.orEmpty(),
            employer = attributes.company.orEmpty(),
            externalUrl = attributes.externalUrl,
            listedDate = InstantParser.toInstant(attributes.listedAt),
        )
        // The job's stored user params sit beside the fetched content. UpdateJobSaved changes this
        // same record through copy(isSaved) when a job is saved.
        SearchResultItem(Job(content, userParamStore.get(datum.id)), JobTrackingParams(siteId = siteId, searchSourcePage = page))
    }
