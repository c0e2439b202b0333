/*
 * Lays out the job detail page: a top bar, then an error view, the item list or a spinner, chosen
 * from JobDetailViewState. In the list, JobDetailItemView draws each JobDetailItem according to
 * its kind, and ApplyBar sits below the list with the status text and the apply button. The only
 * state the screen keeps is the list's scroll state, which it hands out through onListStateReady
 * together with a UTC clock and a coroutine scope.
 */
package jobdetailui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.common.domain.model.SearchParams
import components.ErrorView
import components.LoadingIndicator
import components.PrimaryButton
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import theme.TextStyles
import viewstate.JobDetailItem
import viewstate.JobDetailViewState

/**
 * A job's detail: the actions bar (back, share, report, save), the ad, its rating and feedback,
 * the salary suggestion and related searches, and the apply bar under them. The first load shows a
 * spinner and its error the error view.
 */
@Composable
fun JobDetailScreen(
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
    onReportClick: (Context) -> Unit,
    onApplyClick: () -> Unit,
    onSaveClick: () -> Unit,
    onRelatedSearchClick: (SearchParams) -> Unit,
    viewState: JobDetailViewState,
    onListStateReady: (LazyListState, Clock, CoroutineScope) -> Unit = { _, _, _ -> },
) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBackClick) { Text(stringResource(R.string.job_detail_back)) }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                // Share, report and save appear only while showContent is true, so while loading
                // or when there is no content only Back is shown.
                if (viewState.showContent) {
                    TextButton(onClick = onShareClick) { Text(stringResource(R.string.job_detail_share)) }
                    TextButton(onClick = { onReportClick(context) }) { Text(stringResource(R.string.report_ad_subject)) }
                    TextButton(onClick = onSaveClick) {
                        Text(stringResource(if (viewState.isSaved) R.string.job_detail_saved else R.string.save))
                    }
                }
            }
        }
        when {
            // The branches are checked in order, so an error wins even when showContent is set; if
            // none of the three holds, nothing is drawn below the top bar.
            viewState.errorState != null -> ErrorView(viewState.errorState)
            viewState.showContent -> {
                // The list state is remembered inside this branch, so the scroll position is lost
                // whenever the branch leaves composition (for example, when an error replaces the
                // content), and a new state is made when the content returns.
                val listState = rememberLazyListState()
                val scope = rememberCoroutineScope()
                // Keyed on listState, so onListStateReady runs once per list state rather than on
                // each recomposition, and the scope it gets is tied to this branch's composition.
                LaunchedEffect(listState) { onListStateReady(listState, Clock.systemUTC(), scope) }
                // weight(1f) gives the list the height that is left over, which keeps ApplyBar
                // pinned below it.
                LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), state = listState) {
                    items(viewState.items) { item -> JobDetailItemView(item, onRelatedSearchClick) }
                }
                ApplyBar(viewState, onApplyClick)
            }
            viewState.isInitialLoading -> LoadingIndicator()
        }
    }
}

@Composable
private fun JobDetailItemView(item: JobDetailItem, onRelatedSearchClick: (SearchParams) -> Unit) {
    val typography = MaterialTheme.typography
    when (item) {
        is JobDetailItem.Header -> Column(Modifier.padding(vertical = 8.dp)) {
            if (item.isSponsored) Text(stringResource(R.string.job_detail_sponsored), style = typography.labelMedium)
            Text(item.title, style = TextStyles.titleStyle(typography.headlineSmall))
            Text(item.employerName, style = typography.titleMedium)
            Text(item.locationDescription, style = typography.bodyMedium)
            // An empty formatted salary drops the salary line, and a null ad summary drops the
            // summary text.
            if (item.formattedSalary.isNotEmpty()) Text(item.formattedSalary, style = typography.bodyMedium)
            item.adSummary?.let { Text(it, Modifier.padding(top = 12.dp), style = typography.bodyLarge) }
        }
        is JobDetailItem.Rating -> item.rating?.let { rating ->
            Text(stringResource(R.string.job_detail_rating, rating, item.ratingCount ?: 0), style = typography.bodyMedium)
        }
        is JobDetailItem.Feedback -> if (item.summary.text.isNotBlank()) {
            // The feedback text is drawn only when it has a non-blank character; a blank summary
            // leaves the item empty.
            Text(item.summary.text, Modifier.padding(vertical = 8.dp), style = typography.bodyMedium)
        }
        is JobDetailItem.SalarySuggestion -> Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Column(Modifier.padding(16.dp)) {
                Text(
                    stringResource(R.string.salary_suggestion_title, item.viewState.roleTitle, item.viewState.location),
                    style = TextStyles.titleStyle(typography.titleSmall),
                )
                Text(item.viewState.range, style = typography.bodyLarge)
                Text(stringResource(R.string.salary_suggestion_median, item.viewState.median), style = typography.bodyMedium)
            }
        }
        // RelatedSearchesTitle is matched by equality rather than by type.
        JobDetailItem.RelatedSearchesTitle ->
            Text(stringResource(R.string.related_searches), Modifier.padding(top = 16.dp), style = TextStyles.titleStyle(typography.titleMedium))
        is JobDetailItem.RelatedSearch -> Text(
            text = with(item.searchParams) {
                // A blank location shows the keywords alone; otherwise both fill the template, so
                // keywords "nurse" and location "Leeds" become the template's text with those two
                // values.
                if (location.isBlank()) keywords else stringResource(R.string.keywords_and_location_search_template, keywords, location)
            },
            modifier = Modifier.fillMaxWidth().clickable { onRelatedSearchClick(item.searchParams) }.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

@Composable
private fun ApplyBar(viewState: JobDetailViewState, onApplyClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // When there is a status text, it takes the width to the left of the button; with a null
        // statusTextRes, the Row's default start arrangement puts the button at the left.
        viewState.statusTextRes?.let { Text(stringResource(it), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium) }
        // While canApply is false, the button stays visible but disabled.
        PrimaryButton(onClick = onApplyClick, enabled = viewState.canApply) {
            Text(stringResource(R.string.job_detail_apply))
        }
    }
}
