package app.impressions

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.paging.compose.LazyPagingItems
import app.analytics.ImpressionAttribute
import com.dorvodex.android.analytics.impression.PositionType
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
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
        scope.launch {
            snapshotFlow { listState.isScrollInProgress to listState.layoutInfo.visibleItemsInfo.map { it.index } }
                .filter { (scrolling, visible) -> !scrolling && visible.isNotEmpty() }
                .distinctUntilChanged()
                .collect { (_, visible) -> report(visible) }
        }
    }

    private fun report(visible: List<Int>) {
        val jobs = visible.filter { it >= headerCount && it < items.itemCount && items.peek(it) is SearchListItem.FreshJobItem }
        val attributes = jobs.mapIndexed { i, index ->
            val positionType = when (i) {
                0 -> PositionType.First
                jobs.lastIndex -> PositionType.Last
                else -> PositionType.Middle
            }
            ImpressionAttribute(index = index, positionType = positionType, position = index + 1, page = 1)
        }
        if (attributes.isNotEmpty()) {
            dispatcher.dispatchImpressions(clock.millis(), attributes, TRIGGER_SCROLL)
        }
    }

    private companion object {
        const val TRIGGER_SCROLL = 1
    }
}
