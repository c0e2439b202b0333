package tracking

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import app.jobdetail.JobDetailViewModel
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import viewstate.JobDetailViewState

/**
 * Reports each row of the job's detail once, when it first shows on screen: when it was seen, what
 * kind of row it is and its place in the list.
 */
class JobDetailScrollTracker(
    private val viewModel: JobDetailViewModel,
    listState: LazyListState,
    private val clock: Clock,
    scope: CoroutineScope,
    private val viewState: JobDetailViewState,
) {
    /**
     * Indexes already reported, kept for the tracker's life, so scrolling back reports nothing.
     */
    private val seenRows = mutableSetOf<Int>()

    init {
        scope.launch {
            // seenRows::add is true only for a new index, so the filter both picks and records
            // first sightings; an index with no item is recorded yet never reported.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.index } }.collect { rows ->
                rows.filter(seenRows::add).forEach { row ->
                    val item = viewState.items.getOrNull(row) ?: return@forEach
                    // The row's kind is reported by its class name.
                    viewModel.trackJobImpression(clock.millis(), mapOf("item" to item.javaClass.simpleName), row)
                }
            }
        }
    }
}
