package app.impressions

import androidx.compose.foundation.lazy.LazyListState
import androidx.paging.compose.LazyPagingItems
import app.searchresults.tracking.onRest
import app.searchresults.tracking.scrollImpressions
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import search.state.SearchListItem

/**
 * Reports the job rows of a paged list that are on screen each time scrolling stops; the other
 * rows (headers, recent searches) are left out and the first [headerCount] rows are skipped.
 */
internal class ImpressionTracker(
    private val headerCount: Int,
    private val items: LazyPagingItems<SearchListItem>,
    private val dispatcher: ImpressionDispatcher,
    private val listState: LazyListState,
    private val clock: Clock,
    scope: CoroutineScope,
) {
    init {
        // Registered at construction, so reporting starts as soon as the tracker exists.
        listState.onRest(scope, ::report)
    }

    private fun report(visible: List<Int>) {
        // The bounds are checked before peek, which would otherwise read past the loaded items.
        // peek does not make paging load more.
        val jobs = visible.filter { it >= headerCount && it < items.itemCount && items.peek(it) is SearchListItem.FreshJobItem }
        val attributes = scrollImpressions(jobs)
        // Nothing is sent when no job row is visible.
        if (attributes.isNotEmpty()) {
            dispatcher.dispatchImpressions(clock.millis(), attributes, TRIGGER_SCROLL)
        }
    }

    private companion object {
        const val TRIGGER_SCROLL = 1
    }
}
