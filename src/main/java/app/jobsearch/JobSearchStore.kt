/*
 * Keeps one shared reference to the last search results, which set replaces whole and any thread
 * can read. Until set is called, it holds an empty placeholder search.
 */
package app.jobsearch

import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.SearchTrackingParams
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The results page shown last, for the screens opened over it (refine reads its facets).
 */
@Singleton
class JobSearchStore @Inject constructor() {
    /**
     * Volatile so that a search set on one thread is visible to readers on other threads.
     */
    @Volatile
    var jobSearch: JobSearch = NONE
        private set

    fun set(jobSearch: JobSearch) {
        this.jobSearch = jobSearch
    }

    private companion object {
        val NONE = JobSearch(
            id = "",
            searchParams = SearchParams.Initial,
            trackingParams = SearchTrackingParams("", "", "", null, SourcePage.Unknown),
            pagination = JobSearch.Pagination(0, null, null, null, 0),
            searchResultItems = emptyList(),
        )
    }
}
