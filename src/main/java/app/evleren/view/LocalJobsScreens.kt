/*
 * Draws the three local jobs screens from their state objects and reports user actions through
 * callbacks, without changing any state itself. The location step shows the typed text, a progress
 * bar while loading, and tappable suggestions; when there are no suggestions it shows the popular
 * keywords. The categories step lists checkable categories with an apply button. The matches
 * screen switches on the status between a loading indicator, an error view and the job list.
 */
package app.evleren.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.myjobs.screen.JobCard
import com.dorvodex.android.R
import components.ErrorView
import components.LoadingIndicator
import components.PrimaryButton

/** The wizard's first step: type a place and pick one of the locations suggested. */
@Composable
fun LocationStep(state: AutocompleteState, onQueryChange: (String) -> Unit, onSelect: (String) -> Unit) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.local_jobs_location_title), style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = state.query,
            onValueChange = onQueryChange,
            label = { Text(stringResource(R.string.local_jobs_location_hint)) },
            modifier = Modifier.fillMaxWidth().testTag("location"),
            singleLine = true,
        )
        // The bar appears only while suggestions load, and any earlier suggestions still render
        // below it.
        if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Each suggestion's id is both the text shown and the value passed to onSelect.
        state.suggestions.forEach { suggestion ->
            Text(suggestion.id, Modifier.fillMaxWidth().clickable { onSelect(suggestion.id) }.padding(vertical = 12.dp))
        }
        // Popular keywords show only when there are no suggestions, joined by commas: ["nurse",
        // "driver"] shows as "nurse, driver".
        if (state.suggestions.isEmpty() && state.popularKeywords.isNotEmpty()) {
            Text(stringResource(R.string.local_jobs_popular), style = MaterialTheme.typography.titleSmall)
            Text(state.popularKeywords.joinToString(", "), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The wizard's second step: the kinds of work wanted near the location. */
@Composable
fun CategoriesStep(
    state: LocationWizardState,
    onSelect: (index: Int, selected: Boolean) -> Unit,
    onApply: () -> Unit,
    onBack: () -> Unit,
    onSearch: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.local_jobs_categories_title, state.location), style = MaterialTheme.typography.titleLarge)
        // weight(1f) lets the list take the height left after the title, warning and buttons, so
        // those stay visible.
        LazyColumn(Modifier.weight(1f)) {
            items(state.categories.size) { index ->
                val category = state.categories[index]
                // Tapping anywhere on the row toggles the category. This does the same as the
                // checkbox, which passes its new checked value.
                Row(
                    Modifier.fillMaxWidth().clickable { onSelect(index, !category.isSelected) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = category.isSelected, onCheckedChange = { onSelect(index, it) })
                    Text(stringResource(R.string.local_jobs_category, category.name, category.jobCount))
                }
            }
        }
        // The warning is shown once apply was pressed with nothing selected, and stays until the
        // next selection clears it.
        if (state.noneSelected) {
            Text(stringResource(R.string.local_jobs_categories_none), color = MaterialTheme.colorScheme.error)
        }
        PrimaryButton(onClick = onApply, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.local_jobs_show_jobs)) }
        Row {
            TextButton(onClick = onBack) { Text(stringResource(R.string.local_jobs_change_location)) }
            TextButton(onClick = onSearch) { Text(stringResource(R.string.local_jobs_search)) }
        }
    }
}

/** The jobs matching the saved selections. */
@Composable
fun JobMatchScreen(state: JobListState, jobAdItems: List<JobCardState>) {
    // The job list appears only in Loaded. The jobs come as a separate argument, not from the
    // state.
    when (val status = state.status) {
        JobListState.Status.Loading -> LoadingIndicator()
        is JobListState.Status.Error -> ErrorView(status.errorState)
        JobListState.Status.Loaded -> LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The header is the list's first item, so it scrolls with the jobs. With no jobs it
            // shows the empty message and still offers both actions.
            item {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.local_jobs_matches_title), style = MaterialTheme.typography.titleLarge)
                    if (jobAdItems.isEmpty()) Text(stringResource(R.string.job_list_empty_no_ads))
                    Row {
                        TextButton(onClick = state.onChangeSelections) { Text(stringResource(R.string.local_jobs_change)) }
                        TextButton(onClick = state.onSearch) { Text(stringResource(R.string.local_jobs_search)) }
                    }
                }
            }
            // Cards are keyed by job id so they keep their identity when the list changes. Lazy
            // lists reject duplicate keys, so each id must be unique in jobAdItems.
            items(jobAdItems, key = { it.jobCard.id }) { item ->
                JobCard(data = item.jobCard, toggleSaveJob = item.onSave, doOnLoadJobDetail = item.onOpen, onApply = item.onApply)
            }
        }
    }
}
