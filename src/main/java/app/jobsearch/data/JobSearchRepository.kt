/*
 * Runs job searches against the network service and turns each response into a domain JobSearch,
 * either as an Rx Single for a prebuilt URL or as a suspend call built from SearchParams. Both
 * paths go through storeAndConvert, which saves the response to the content store and updates the
 * user-param store before converting, so every successful search writes both stores. Job counts
 * are fetched separately and stored nowhere.
 */
package app.jobsearch.data

import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.common.data.network.executeApiCall
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.search.data.network.JobSearchResponseBody
import com.dorvodex.android.features.search.data.network.JobSearchService
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SearchFreshness
import search.SearchRepository
import dispatchers.AppDispatchers
import converter.JobSearchConverter
import store.JobContentStore
import store.UserParamStore
import javax.inject.Inject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

internal class JobSearchRepository @Inject constructor(
    private val service: JobSearchService,
    private val jobContentStore: JobContentStore,
    private val userParamStore: UserParamStore,
    private val jobSearchConverter: JobSearchConverter,
    private val dispatchers: AppDispatchers,
) : SearchRepository {

    override fun searchJobsByUrl(url: String, searchContext: SearchContext): Single<JobSearch> {
        return service.getSearchResultsDeprecated(url).mapToJobSearch(searchContext)
    }

    override suspend fun searchJobs(params: SearchParams, searchContext: SearchContext): JobSearch {
        // Only a NewJobs freshness carries timestamps. For any other freshness this is null, so
        // both epoch-second arguments go out as null and the freshness flag as false.
        val freshnessParams = (params.freshness as? SearchFreshness.NewJobs)?.timeStamps
        return try {
            service.getSearchResults(
                params.keywords,
                params.location,
                params.siteId,
                params.category,
                params.salary,
                params.distance?.toString(),
                params.jobType,
                params.workType,
                params.sorting,
                params.freshness is SearchFreshness.NewJobs,
                freshnessParams?.newSince?.epochSecond,
                freshnessParams?.lastAccess?.epochSecond,
                params.page,
                params.remoteOnly,
                params.exactMatch,
                params.date,
            ).storeAndConvert(searchContext)
        } catch (e: Throwable) {
            // Any failure, including one from the stores or converter inside storeAndConvert, is
            // rethrown as its mapped error type instead of the raw throwable.
            throw e.mapToErrorType()
        }
    }

    private fun JobSearchResponseBody.storeAndConvert(searchContext: SearchContext): JobSearch {
        jobContentStore.save(this)
        userParamStore.update(this)
        return jobSearchConverter.convert(this, searchContext)
    }

    private fun Single<JobSearchResponseBody>.mapToJobSearch(searchContext: SearchContext): Single<JobSearch> {
        // subscribeOn moves the subscription to the io scheduler, and observeOn delivers the
        // converted result on the Android main thread.
        return map { it.storeAndConvert(searchContext) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * The response is unwrapped down to its count only after executeApiCall returns.
     */
    override suspend fun getJobCount(query: String): Long = executeApiCall(dispatchers.io) {
        service.getJobCount(query)
    }
        .data.attributes.count
}
