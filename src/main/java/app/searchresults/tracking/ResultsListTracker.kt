package app.searchresults.tracking

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import app.analytics.ImpressionAttribute
import com.dorvodex.android.analytics.impression.PositionType
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import search.ui.SearchResultsCallbacks

/**
 * Reports the results a list shows each time it comes to rest: the items of the results (the
 * list's first [headerCount] items are headers) with their place among the visible ones.
 */
class ResultsListTracker(
    private val headerCount: Int,
    private val callback: SearchResultsCallbacks,
    private val listState: LazyListState,
    private val clock: Clock,
    scope: CoroutineScope,
) {
    init {
        // Collection runs in the given scope and stops only when that scope is cancelled.
        listState.onRest(scope, ::report)
    }

    private fun report(visible: List<Int>) {
        // With headerCount 2 and visible [1, 2, 3], this gives [-1, 0, 1] and then [0, 1]. Header
        // rows are never reported.
        val attributes = scrollImpressions(visible.map { it - headerCount }.filter { it >= 0 })
        if (attributes.isNotEmpty()) {
            callback.dispatchImpressions(clock.millis(), attributes, TRIGGER_SCROLL)
        }
    }

    private companion object {
        const val TRIGGER_SCROLL = 1
    }
}

/** Calls [report] with the indexes of the items shown each time the list comes to rest. */
internal fun LazyListState.onRest(scope: CoroutineScope, report: (List<Int>) -> Unit) {
    scope.launch {
        // After the filter the scrolling flag is always false, so distinctUntilChanged compares
        // only the visible indexes. A scroll that comes back to the same items is not reported
        // again.
        snapshotFlow { isScrollInProgress to layoutInfo.visibleItemsInfo.map { it.index } }
            .filter { (scrolling, visible) -> !scrolling && visible.isNotEmpty() }
            .distinctUntilChanged()
            .collect { (_, visible) -> report(visible) }
    }
}

/** The impressions of the items at [indexes], each with its place among them, on the first page. */
internal fun scrollImpressions(indexes: List<Int>): List<ImpressionAttribute> = indexes.mapIndexed { i, index ->
    val positionType = when (i) {
        // With a single item, index 0 is also the last, but First wins because it is checked
        // first.
        0 -> PositionType.First
        indexes.lastIndex -> PositionType.Last
        else -> PositionType.Middle
    }
    // The position is one-based, and every impression is reported as page 1.
    ImpressionAttribute(index = index, positionType = positionType, position = index + 1, page = 1)
}
