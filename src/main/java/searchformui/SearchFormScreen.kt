/*
 * Renders the search form from a SearchFormState whose values and callbacks come from the view
 * model: a header with a close button, keyword and location fields, a search button, and a list
 * below them. The list shows suggestions or recent searches depending on state.content, and
 * nothing when it is null. Searches the view model decides to run arrive on effects and are passed
 * to onSearch. The button itself only calls state.onSearch, so navigation happens through that
 * flow.
 */
package searchformui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import kotlinx.coroutines.flow.Flow
import search.ui.SearchViewModel.SearchContentState
import search.ui.SearchViewModel.SearchFormState
import theme.textSecondary

/**
 * The search form: keywords and location, then the suggestions for what is typed or the recent
 * searches; each search the form starts goes to [onSearch].
 */
@Composable
fun render(state: SearchFormState, effects: Flow<SearchInputs>, onSearch: (SearchInputs) -> Unit, onClose: () -> Unit) {
    // Keyed on the flow, so collection restarts only when a different effects flow is passed, and
    // it stops when render leaves composition.
    LaunchedEffect(effects) {
        effects.collect { onSearch(it) }
    }
    Surface(Modifier.fillMaxSize()) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tags "close", "keywords", "location" and "search_button" let Compose tests
                // find these nodes.
                IconButton(onClick = onClose, modifier = Modifier.testTag("close")) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.auth_back))
                }
                Text(stringResource(R.string.search_field_hint), style = MaterialTheme.typography.h6)
            }
            // Focusing a field reports its suggestion type to onFieldFocused: Keywords here and
            // Location below.
            Field(state.fields.keyword, R.string.search_keywords_label, "keywords", state.onKeywordChanged) {
                state.onFieldFocused(AutocompleteSuggestion.Type.Keywords)
            }
            Field(state.fields.location, R.string.search_location_label, "location", state.onLocationChanged) {
                state.onFieldFocused(AutocompleteSuggestion.Type.Location)
            }
            Button(onClick = state.onSearch, modifier = Modifier.fillMaxWidth().padding(16.dp).testTag("search_button")) {
                Text(stringResource(R.string.search_submit))
            }
            LazyColumn {
                when (val content = state.content) {
                    is SearchContentState.Suggestions -> items(content.items) { suggestion ->
                        Text(
                            text = suggestion.text,
                            modifier = Modifier.fillMaxWidth().clickable { state.onSuggestionSelected(suggestion) }.padding(16.dp, 12.dp),
                        )
                    }

                    is SearchContentState.RecentSearches -> {
                        // The header is added only when there are recent searches, so an empty
                        // list shows nothing at all.
                        if (content.items.isNotEmpty()) {
                            item {
                                Text(
                                    stringResource(R.string.recent_searches),
                                    style = MaterialTheme.typography.subtitle2,
                                    modifier = Modifier.padding(16.dp, 8.dp),
                                )
                            }
                        }
                        items(content.items) { item ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { state.onRecentSearchSelected(item) }.padding(16.dp, 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    // A search with no label shows its location as the title. For
                                    // example, label "" with location "Leeds" gives the single
                                    // line "Leeds", while label "Nurse" with location "Leeds"
                                    // gives "Nurse" above a secondary "Leeds".
                                    Text(item.label.ifEmpty { item.searchParams.location })
                                    if (item.label.isNotEmpty() && item.searchParams.location.isNotEmpty()) {
                                        Text(item.searchParams.location, color = MaterialTheme.colors.textSecondary)
                                    }
                                }
                                // The badge appears only for a positive count. numberOfNew both
                                // picks the plural form and fills its placeholder.
                                if (item.numberOfNew > 0) {
                                    Text(
                                        pluralStringResource(R.plurals.recent_search_new_jobs, item.numberOfNew, item.numberOfNew),
                                        color = MaterialTheme.colors.primary,
                                    )
                                }
                            }
                        }
                    }

                    null -> Unit
                }
            }
        }
    }
}

/**
 * Shared by both fields. The value is fully controlled by the caller, so typed text appears only
 * once onValueChange feeds it back through state.
 */
@Composable
private fun Field(value: String, label: Int, tag: String, onValueChange: (String) -> Unit, onFocused: () -> Unit) {
    // Each field is single-line with an IME Next action. The empty KeyboardActions leaves Next to
    // its default behaviour of moving focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .testTag(tag)
            .onFocusChanged { if (it.isFocused) onFocused() },
    )
}
