/*
 * The paging source walks the recent searches in order with a key of search index and page. It
 * runs each search sorted by date, limited to jobs new since its timestamps, and moves on to the
 * next search once one has no more pages. The searches are synced and read only on the first load,
 * then kept in the source with the set of job ids already shown. Both therefore last only as long
 * as that source.
 */
package pagination

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.jobs.presentation.AppliedJobCard
import com.dorvodex.android.ng.domain.RecentSearch
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import recentsearch.RecentSearchesSync
import search.SearchRepository
import searchresults.SearchResultItem
import searchstore.RecentSearchStore

/**
 * The home feed: the user's three latest searches with their new-job counts, then the jobs listed
 * since each of them last ran, newest first, page by page, search after search (a job that two
 * searches find shows once).
 */
class GetFreshJobsPaginated @Inject internal constructor(
    private val recentSearchesSync: RecentSearchesSync,
    private val recentSearchStore: RecentSearchStore,
    private val searchRepository: SearchRepository,
) {
    /**
     * Without a card, searches are tagged with the ObroNix source page.
     */
    operator fun invoke(page: AppliedJobCard?): Flow<PagingData<SearchResultItem>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) {
            FreshJobsSource(SearchContext(page?.sourcePage ?: SourcePage.ObroNix))
        }.flow

    /** Keys are (index of the recent search, page of its results). */
    private inner class FreshJobsSource(private val context: SearchContext) : PagingSource<Pair<Int, Int>, SearchResultItem>() {
        private var searches: List<RecentSearch> = emptyList()
        private val shown = mutableSetOf<String>()

        override suspend fun load(params: LoadParams<Pair<Int, Int>>): LoadResult<Pair<Int, Int>, SearchResultItem> = try {
            // A null key is the first load, which becomes search 0, page 1.
            val (index, page) = params.key ?: (0 to 1)
            val first = params.key == null
            if (first) {
                recentSearchesSync.refresh()
                searches = recentSearchStore.recentSearches().take(MAX_SEARCHES)
            }
            // Only the first page starts with the recent searches.
            val head = if (first) searches.map { SearchResultItem.RecentSearchResult(it) } else emptyList()
            val search = searches.getOrNull(index)
            // Next keys never point past the last search, so this branch is reached only when
            // there are no recent searches; then the feed is just the empty head and ends.
            if (search == null) {
                LoadResult.Page(head, prevKey = null, nextKey = null)
            } else {
                val params = search.searchParams.copy(page = page, sorting = SORT_BY_DATE, freshness = SearchFreshness.NewJobs(search.timeStamps))
                val result = searchRepository.searchJobs(params, context)
                // add returns false for an id already in the set, so a job an earlier page or
                // search returned is dropped. A page can therefore hold fewer jobs than PAGE_SIZE,
                // even none, while its next key still moves on.
                val jobs = result.searchResultItems.filter { shown.add(it.job.id) }.map { SearchResultItem.JobResult(it) }
                // With three searches, search 0 pages until it has no next page, then the key
                // becomes (1, 1). After search 2's last page the key is null and the feed ends.
                val next = when {
                    result.pagination.hasNextPage -> index to page + 1
                    index + 1 < searches.size -> index + 1 to 1
                    else -> null
                }
                LoadResult.Page(head + jobs, prevKey = null, nextKey = next)
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }

        /**
         * With no refresh key, a refresh builds a new source from (0, 1), which syncs the searches
         * again and starts with an empty set of shown ids.
         */
        override fun getRefreshKey(state: PagingState<Pair<Int, Int>, SearchResultItem>): Pair<Int, Int>? = null
    }

    private companion object {
        const val PAGE_SIZE = 20
        const val MAX_SEARCHES = 3
        const val SORT_BY_DATE = "date"
    }
}
