/*
 * Builds each location-step state by copying the view model's current state and overriding only
 * the fields that a step changes. Earlier values, such as the popular keywords, therefore carry
 * through loading and results.
 */
package app.evleren.mapper

import app.evleren.autocomplete.AutocompleteItem
import app.evleren.ui.AutocompleteViewModel
import app.evleren.view.AutocompleteState
import javax.inject.Inject

/** The location step's states, from the view model's current one. */
class AutocompleteMapper @Inject constructor() {
    fun initialState(viewModel: AutocompleteViewModel) = AutocompleteState(query = "")

    fun map(viewModel: AutocompleteViewModel, popularKeywords: List<String>) =
        viewModel.getState().copy(popularKeywords = popularKeywords)

    fun loading(viewModel: AutocompleteViewModel, query: String) =
        viewModel.getState().copy(query = query, isLoading = true)

    /**
     * Setting isLoading to false here ends the progress indicator that loading turned on.
     */
    fun results(viewModel: AutocompleteViewModel, query: String, locations: List<String>) =
        viewModel.getState().copy(query = query, isLoading = false, suggestions = locations.map { AutocompleteItem.AutocompleteSelection(it) })
}
