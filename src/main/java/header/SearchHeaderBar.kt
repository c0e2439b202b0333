/*
 * Draws the results screen's top bar and the frame that places it above the results.
 * SearchHeaderBar stacks a row with back and a tappable summary of the search over a
 * sideways-scrolling row of filter controls. Each control calls a callback from the view state, so
 * the bar keeps no state of its own beyond each dropdown's open flag. DropDownFilter shows the
 * selected option and reports a pick as its type and index. SearchResultsScaffold gives the
 * content all the height the bar leaves.
 */
package header

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState
import com.dorvodex.android.features.searchresults.presentation.view.header.SearchHeaderViewState

/**
 * The results screen's top bar: back, the search as a field that opens the form, and the filter
 * bar (refine, the inline filters, quick apply, clear).
 */
@Composable
fun SearchHeaderBar(state: SearchHeaderViewState, onBack: () -> Unit, onSearchFieldClicked: () -> Unit) {
    Surface(elevation = 4.dp) {
        Column(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.auth_back))
                }
                // Joins the non-blank parts with a middle dot. Keyword "nurse" and location
                // "Perth" give "nurse · Perth", the keyword alone gives "nurse", and two blank
                // parts fall back to the hint.
                Text(
                    text = listOf(state.keyword, state.location).filter { it.isNotBlank() }.joinToString(" · ")
                        .ifEmpty { stringResource(R.string.search_field_hint) },
                    style = MaterialTheme.typography.subtitle1,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("search_field")
                        .clickable(onClick = onSearchFieldClicked)
                        .padding(12.dp),
                )
            }
            val filter = state.filter
            // Scrolls sideways, so any number of filters fits in one row without wrapping.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = filter.onRefineSearchClicked, modifier = Modifier.testTag("refine")) {
                    Text(stringResource(R.string.search_refine))
                }
                // A dropdown with no options is skipped, because DropDownFilter falls back to
                // first() on its options, which would throw on an empty list.
                filter.dropDowns.filter { it.options.isNotEmpty() }.forEach { DropDownFilter(it) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The tick comes only from the view state; a tap just calls the callback, so
                    // the box changes once the state does.
                    Checkbox(checked = filter.quickApplySelected, onCheckedChange = filter.onQuickApplyClicked)
                    Text(stringResource(R.string.search_quick_apply))
                }
                TextButton(onClick = filter.onClearClicked, modifier = Modifier.testTag("clear_filters")) {
                    Text(stringResource(R.string.search_clear_filters))
                }
            }
        }
    }
}

@Composable
private fun DropDownFilter(state: DropDownFilterViewState) {
    // Whether this dropdown's menu is open. It is kept per dropdown and starts closed each time
    // the dropdown enters composition.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The tag is built from the filter type's name in lower case, so a type named SORT gives
        // "filter_sort".
        TextButton(onClick = { expanded = true }, modifier = Modifier.testTag("filter_" + state.type.name.lowercase())) {
            // value is an index into options; an index out of range shows the first option, so
            // value 5 with three options shows options[0].
            Text(state.options.getOrElse(state.value) { state.options.first() })
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Closes the menu, then reports the option's position in options, the same index that
            // value is read as.
            state.options.forEachIndexed { index, option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    state.onApplyFilter(state.type, index)
                }) {
                    Text(option)
                }
            }
        }
    }
}

/**
 * The results screen's frame: the top bar above the content, which takes the rest.
 */
@Composable
fun SearchResultsScaffold(topBar: @Composable () -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        topBar()
        // weight(1f) gives the content whatever height the top bar leaves, so the bar keeps its
        // natural height.
        Box(Modifier.weight(1f)) {
            content()
        }
    }
}
