/*
 * Draws the refine screen from a RefineScreenViewState: a top row with close and clear, a
 * scrolling body with the quick-apply switch and one radio group per filter section, and a submit
 * button below. It keeps no state of its own, and every tap calls back into the view state. The
 * switch and radio buttons show only what the state holds, so they change when a new state
 * arrives.
 */
package com.dorvodex.android.features.searchrefine.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import components.PrimaryButton

/**
 * The refine screen: each filter section with its options, quick apply, clear, and the search
 * with the choices made.
 */
@Composable
fun RefineSearchScreen(viewState: RefineScreenViewState) {
    Surface(Modifier.fillMaxSize()) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = viewState.onBack) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.auth_back))
                }
                Text(stringResource(R.string.search_refine), style = MaterialTheme.typography.h6, modifier = Modifier.weight(1f))
                // The test tags on clear and submit give UI tests a stable handle on these
                // buttons.
                TextButton(onClick = viewState.onClearFilter, modifier = Modifier.testTag("refine_clear")) {
                    Text(stringResource(R.string.search_clear_filters))
                }
            }
            // weight(1f) gives the scrolling body all the height left after the top row and the
            // button. This keeps the submit button at the bottom however many filters there are.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.search_quick_apply), modifier = Modifier.weight(1f))
                    Switch(checked = viewState.searchParams.quickApply, onCheckedChange = viewState.onQuickApplyToggled)
                }
                // Sections with no options are skipped entirely, title included, so no heading
                // appears without choices under it.
                viewState.filters.filter { it.filterOptions.isNotEmpty() }.forEach { section ->
                    Text(stringResource(section.titleRes), style = MaterialTheme.typography.subtitle1, modifier = Modifier.padding(top = 16.dp))
                    // The position in filterOptions is what gets reported. For example, tapping
                    // the third option of the SORT section calls onFilterOptionSelected(SORT, 2).
                    section.filterOptions.forEachIndexed { index, option ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { section.onFilterOptionSelected(section.filterType, index) },
                        ) {
                            // At most one option is marked, the one whose index equals
                            // selectedFilterIndex, and an index of -1 or past the end marks none.
                            // The radio button repeats the row's callback, so a tap on either one
                            // has the same effect.
                            RadioButton(selected = index == section.selectedFilterIndex, onClick = { section.onFilterOptionSelected(section.filterType, index) })
                            Text(option)
                        }
                    }
                }
            }
            // onSubmitSearch takes no arguments, so the search uses whatever choices the callbacks
            // above have already passed to the view state's owner.
            PrimaryButton(onClick = viewState.onSubmitSearch, modifier = Modifier.fillMaxWidth().padding(16.dp).testTag("refine_submit")) {
                Text(stringResource(R.string.search_submit))
            }
        }
    }
}
