/*
 * Keeps a location autocomplete screen's state and emits navigation steps. State starts from the
 * mapper's initial value and is refreshed by the popular-keywords flow, collected from
 * construction onward. It is then replaced by loading and result states as the query changes.
 * Steps go out through a shared flow that buffers one step and drops the older one if the
 * collector lags.
 */
package app.evleren.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evleren.autocomplete.AutocompleteItem
import app.evleren.keywords.PopularKeywordsUseCase
import app.evleren.location.LocationSuggestion
import app.evleren.mapper.AutocompleteMapper
import app.evleren.view.AutocompleteState
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class AutocompleteViewModel @Inject constructor(
    private val locationSuggestion: LocationSuggestion,
    private val getPopularKeywords: PopularKeywordsUseCase,
    private val mapper: AutocompleteMapper,
) : ViewModel() {
    private var searchJob: Job? = null
    private val state = mutableStateOf(mapper.initialState(this))
    /**
     * Without an active collector, tryEmit still succeeds but the step is lost, since nothing is
     * replayed.
     */
    private var actions = MutableSharedFlow<NavigationStep>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    init {
        loadPopularKeywords()
    }

    private fun updateState(value: AutocompleteState) {
        state.value = value
    }

    fun getActions() = actions
    fun getState() = state.value

    fun dismiss() {
        actions.tryEmit(NavigationStep.Back)
    }

    fun loadPopularKeywords() {
        viewModelScope.launch {
            getPopularKeywords.execute().collect {
                updateState(
                    mapper.map(this@AutocompleteViewModel, it),
                )
            }
        }
    }

    fun openSearch() {
        actions.tryEmit(NavigationStep.Dismiss)
    }

    fun searchLocations(value: String, debounceMillis: Long = 500L) {
        // Repeating the current query keeps the running search and its state; after a selection
        // the query equals the selected id, so typing that id starts no search.
        if (value == getState().query) {
            return
        }

        // Cancelling first means only the latest query's results reach the state, e.g. typing 'ab'
        // within the delay after 'a' drops the 'a' request.
        searchJob?.cancel()
        updateState(mapper.loading(this, value))
        // Wait for typing to settle before asking for up to 5 location suggestions
        searchJob = viewModelScope.launch {
            delay(debounceMillis)
            val suggestions = locationSuggestion.getSuggestions(value, AutocompleteSuggestion.Type.Location, 5)
            updateState(mapper.results(this@AutocompleteViewModel, value, suggestions))
        }
    }

    fun onSuggestionSelected(selected: AutocompleteItem.AutocompleteSelection) {
        actions.tryEmit(NavigationStep.NavigateToNextStep(selected.id))
        updateState(mapper.results(this, selected.id, emptyList()))
    }
}
