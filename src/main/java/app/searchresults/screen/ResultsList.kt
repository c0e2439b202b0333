/*
 * Renders a paginated job search results screen from one PaginationState. A scrolling column holds
 * a header with the job count and freshness filter chips, then job cards and interleaved
 * search-header cards from results.list, then a load-more entry. A save search button floats over
 * the bottom of the list. Clicks go to lambdas carried on each list item and chip, while both save
 * search entry points report through onSaveSearchClicked with their position. The showSaveSearch
 * flag controls three things together: the interleave card layout and title text, the extra bottom
 * spacer, and whether the floating button is shown.
 */
package app.searchresults.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.myjobs.screen.JobCard
import search.ui.SearchResultsCallbacks
import app.searchresults.tracking.ResultsListTracker
import components.PrimaryButton as ActionButton
import theme.textSecondary
import theme.withAlpha
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState.PaginationState
import java.time.Clock

@Composable
fun ResultsList(
    results: PaginationState,
    callback: SearchResultsCallbacks,
    clock: Clock,
    onSaveSearchClicked: (SaveSearchEventBuilder.SaveSearchButtonPosition) -> Unit,
    paddingValues: PaddingValues
) {
    // The LazyColumn and the tracker share this state, so both see the same scroll position.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Created once per list state and scope; the value itself is not read here.
    remember(listState, coroutineScope) {
        ResultsListTracker(2, callback, listState, clock, coroutineScope)
    }
    // A Box lets the save search button sit on top of the list at the bottom, instead of taking up
    // a row inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        LazyColumn(
            state = listState,
        ) {
            // The header is the first list item, so it scrolls out of view with the results
            // instead of staying pinned.
            item {
                ContentHeader(state = results)
            }
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            itemsIndexed(
                items = results.list,
                // The index is combined with the item type so job cards and interleave cards never share a key.
                key = { index: Int, item: PaginationState.ListItem ->
                    if (item is PaginationState.ListItem.JobItem) {
                        "$index${ResultsListItemType.JobCard.key}"
                    } else {
                        "$index${ResultsListItemType.InterleaveCard.key}"
                    }
                }
            ) { index: Int, item: PaginationState.ListItem ->
                when (item) {
                    is PaginationState.ListItem.JobItem -> {
                        // Each job card gets its save, open and long-press handlers from its own
                        // list item, so this screen adds no click logic of its own.
                        JobCard(
                            data = item.viewState,
                            toggleSaveJob = item.onJobSaveClicked,
                            doOnLoadJobDetail = item.onJobClicked,
                            onPress = item.onJobLongPressed,
                        )
                    }

                    is PaginationState.ListItem.SearchHeader -> {
                        // The index here counts only entries in results.list, not the header or
                        // spacer items before them. The title builder is picked from the same flag
                        // as isStackedLayout, so the text always matches the card layout.
                        InterleaveCard(
                            position = index,
                            isStackedLayout = results.showSaveSearch,
                            interleaveCardData = if (results.showSaveSearch) {
                                item.buildSearchTitleForStackedLayout()
                            } else {
                                item.buildSearchTitleForSideWayLayout()
                            },
                            onSaveSearchClicked = onSaveSearchClicked
                        )
                    }
                }
            }
            // This is added after all result items, so it always comes after the last job card and
            // before any bottom spacer.
            loadMoreItem(results)
            if (results.showSaveSearch) {
                // Leaves room below the last item for the floating save search button.
                item {
                    Spacer(modifier = Modifier.height(80.dp))
                }
            }
        }
        // The button stays in the composition and only its enabled flag changes, so turning
        // showSaveSearch on or off animates it. Its clicks are reported with the Sticky position,
        // which keeps them apart from clicks on interleave cards.
        SaveSearchButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(12.dp),
            enabled = results.showSaveSearch,
            onClick = { onSaveSearchClicked(SaveSearchEventBuilder.SaveSearchButtonPosition.Sticky) }
        )
    }
}

@Composable
private fun SaveSearchButton(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // An offset of the full height ({ it }) makes the button enter from just below its resting
    // place and leave the same way, fading as it moves.
    AnimatedVisibility(
        visible = enabled,
        modifier = modifier,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        ActionButton(onClick = { onClick() }) {
            Text(text = stringResource(R.string.save_search))
        }
    }
}

/**
 * Picks a string resource based on which of keyword and location are non-blank, where
 * whitespace-only counts as blank. Format arguments always come in keyword-then-location order.
 * For example, keyword "nurse" with location "  " takes the keywords-only branch with
 * listOf("nurse").
 */
private fun PaginationState.ListItem.SearchHeader.buildSearchTitleForSideWayLayout(): InterleaveCardData {
    return if (keyword.isNotBlank() && location.isNotBlank()) {
        InterleaveCardData(R.string.save_search_sideways_both, listOf(keyword, location))
    } else if (keyword.isNotBlank()) {
        InterleaveCardData(R.string.save_search_sideways_keywords, listOf(keyword))
    } else if (location.isNotBlank()) {
        InterleaveCardData(R.string.save_search_sideways_location, listOf(location))
    } else InterleaveCardData(R.string.save_search_sideways_none, emptyList())
}

/**
 * Uses the same branching and argument order as the sideways builder, but with the stacked string
 * resources.
 */
private fun PaginationState.ListItem.SearchHeader.buildSearchTitleForStackedLayout(): InterleaveCardData {
    return if (keyword.isNotBlank() && location.isNotBlank()) {
        InterleaveCardData(R.string.save_search_stacked_both, listOf(keyword, location))
    } else if (keyword.isNotBlank()) {
        InterleaveCardData(R.string.save_search_stacked_keywords, listOf(keyword))
    } else if (location.isNotBlank()) {
        InterleaveCardData(R.string.save_search_stacked_location, listOf(location))
    } else InterleaveCardData(R.string.save_search_stacked_none, emptyList())
}

@Composable
private fun ContentHeader(
    state: PaginationState
) {
    Spacer(
        modifier = Modifier
            .height(16.dp)
    )
    // Whichever child gets weight(1f) fills the spare width, which pushes the freshness chips to
    // the end of the row.
    Row(
        modifier = Modifier
            .padding(start = 24.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // When the count is null, a weighted spacer takes its place so the chips stay
        // right-aligned.
        if (state.jobCount != null) {
            TotalJobCount(
                modifier = Modifier.weight(1f),
                totalJobCount = state.jobCount
            )
        } else {
            Spacer(
                modifier = Modifier
                    .weight(1f)
            )
        }
        FreshnessFilter(state = state)
    }
}

@Composable
private fun TotalJobCount(
    modifier: Modifier,
    totalJobCount: Int
) {
    // totalJobCount both selects the plural form and fills the format argument.
    val jobCountString = LocalContext.current.resources.getQuantityString(
        R.plurals.search_results_job_count,
        totalJobCount,
        totalJobCount,
    )
    // If the text contains no digits, the let block is skipped and the annotated string is empty,
    // so nothing is displayed. Only the first unbroken run of digits matches: in "1,234 jobs" the
    // comma ends the match, so just "1" is bold.
    val annotatedString = buildAnnotatedString {
        // Only the first number in the text is shown in bold.
        "\\d+".toRegex().find(jobCountString)?.let { matchResult ->
            val start = matchResult.range.first
            // range.last is inclusive, so adding 1 gives the exclusive end that substring expects.
            // For "42 jobs" the range is 0..1 and end is 2.
            val end = matchResult.range.last + 1
            append(jobCountString.substring(0, start))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(jobCountString.substring(start, end))
            }
            append(jobCountString.substring(end))
        }
    }
    Text(
        text = annotatedString,
        modifier = modifier,
        color = MaterialTheme.colors.textSecondary,
        style = MaterialTheme.typography.body2.copy(lineHeight = 24.sp)
    )
}

@Composable
private fun FreshnessFilter(state: PaginationState) {
    state.freshnessOptions.let { filters ->
        FilterChipGroup(chips = filters)
    }
}

@Composable
private fun FilterChipGroup(chips: List<PaginationState.FreshnessOption>) {
    Row(
        modifier = Modifier.padding(horizontal = 24.dp)
    ) {
        // A spacer follows every chip, including the last one, so 8dp of gap sits before the row's
        // 24dp end padding.
        chips.forEach { chip ->
            FilterChip(chip)
            Spacer(
                modifier = Modifier.width(8.dp)
            )
        }
    }
}

@Composable
private fun FilterChip(chip: PaginationState.FreshnessOption) {
    // The whole surface is clickable no matter the enabled flag. That flag only changes the fill,
    // border and text colours.
    Surface(
        modifier = Modifier
            .defaultMinSize(minWidth = 48.dp)
            .clickable { chip.onClick() },
        shape = RoundedCornerShape(30.dp),
        color = if (chip.enabled) {
            // Enabled chips get a 10% primary tint with a primary border and text. Other chips use
            // the plain surface colour with a 26% onSurface border.
            MaterialTheme.colors.primary.withAlpha(0.1f)
        } else {
            MaterialTheme.colors.surface
        },
        border = BorderStroke(
            1.dp,
            if (chip.enabled) {
                MaterialTheme.colors.primary
            } else {
                MaterialTheme.colors.onSurface.withAlpha(0.26f)
            }
        )
    ) {
        Text(
            text = stringResource(chip.labelResId),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = if (chip.enabled) {
                MaterialTheme.colors.primary
            } else {
                MaterialTheme.colors.textSecondary
            },
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2
        )
    }
}
