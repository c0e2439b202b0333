/*
 * Compose parts of the search results list: the item kind keys, the save-search card placed
 * between results, and the tail of a page. InterleaveCard formats its title from a resource and
 * string args, and shares one save button across both layouts; tapping it always reports the
 * InList position. loadMoreItem appends list items to a LazyListScope: a related-searches block
 * only when there are any, then always a pagination item.
 */
package app.searchresults.screen

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder.SaveSearchButtonPosition
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState.PaginationState

/** Keys of the kinds of items of the results list. */
enum class ResultsListItemType(val key: String) {
    JobCard("job"),
    InterleaveCard("interleave"),
}

/** The title of a save-search card: a string resource and the values it formats. */
data class InterleaveCardData(@StringRes val titleRes: Int, val args: List<String>)

/**
 * The card between the results that offers to save the search; stacked, the button goes under the
 * title, else beside it.
 */
@Composable
fun InterleaveCard(
    position: Int,
    isStackedLayout: Boolean,
    interleaveCardData: InterleaveCardData,
    onSaveSearchClicked: (SaveSearchButtonPosition) -> Unit,
) {
    /**
     * The args are spread as format arguments and fill the resource's placeholders in order; a
     * title with one placeholder takes a one-item list.
     */
    val title = stringResource(interleaveCardData.titleRes, *interleaveCardData.args.toTypedArray())
    /**
     * A composable lambda lets both layouts reuse the same text, tag and click. The tag carries
     * the position, e.g. "save_search_card_20", so each card can be found on its own. Because
     * clickable comes before padding, the 8dp padding is part of the touch area.
     */
    val button = @Composable {
        Text(
            text = stringResource(R.string.save_search),
            color = MaterialTheme.colors.primary,
            modifier = Modifier
                .testTag("save_search_card_$position")
                .clickable { onSaveSearchClicked(SaveSearchButtonPosition.InList) }
                .padding(8.dp),
        )
    }
    /**
     * The card spans the width, less 16dp on each side, with a 1dp outline in the primary colour.
     */
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colors.primary),
        shape = RoundedCornerShape(8.dp),
    ) {
        // Stacked, the button sits under the title and starts at its left edge.
        if (isStackedLayout) {
            Column(Modifier.padding(16.dp)) {
                Text(title, style = MaterialTheme.typography.body1)
                button()
            }
        } else {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the title all width the button leaves, so a long title wraps
                // while the button stays at the end.
                Text(title, style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
                button()
            }
        }
    }
}

/**
 * What follows the results of a page: the related searches, then the links to the pages beside it.
 */
fun LazyListScope.loadMoreItem(results: PaginationState) {
    // The block is skipped when there are no related searches, so no bare heading appears.
    if (results.relatedSearches.isNotEmpty()) {
        item {
            Column(Modifier.padding(horizontal = 24.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.related_searches), style = MaterialTheme.typography.subtitle1)
                // Each label formats its labelResId with the search's title; tapping a label runs
                // that search's onClick.
                results.relatedSearches.forEach { related ->
                    Text(
                        text = stringResource(related.labelResId, related.title),
                        color = MaterialTheme.colors.primary,
                        modifier = Modifier.clickable { related.onClick() },
                    )
                }
            }
        }
    }
    // Pagination is always added, whether or not related searches are shown.
    item {
        Pagination(results.links)
    }
}
