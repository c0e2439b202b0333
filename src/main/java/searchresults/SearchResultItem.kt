package searchresults

import com.dorvodex.android.ng.domain.RecentSearch

/** A row of the home feed's paged list: one of the user's recent searches, or a new job. */
sealed class SearchResultItem {
    data class RecentSearchResult(val data: RecentSearch) : SearchResultItem()

    /**
     * Wraps the shared result type, whose simple name this class shadows here.
     */
    data class JobResult(val data: app.jobs.SearchResultItem) : SearchResultItem()
}
