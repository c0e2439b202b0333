package search

import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.SearchContext
import io.reactivex.rxjava3.core.Single

/**
 * Runs job searches against the API: by params, or by the URL of a results page.
 */
interface SearchRepository {
    /**
     * Rx rather than suspend, unlike the other two.
     */
    fun searchJobsByUrl(url: String, searchContext: SearchContext): Single<JobSearch>

    suspend fun searchJobs(params: SearchParams, searchContext: SearchContext): JobSearch

    /**
     * Only the number of matching jobs, not the jobs themselves.
     */
    suspend fun getJobCount(query: String): Long
}
