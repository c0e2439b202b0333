/*
 * Derives the wizard's category-step states, mostly by copying the view model's current state.
 * Loading and selecting a category clear the none-selected warning, while noCategoriesSelected
 * raises it.
 */
package app.evleren.mapper

import app.evleren.ui.LocationWizardViewModel
import app.evleren.view.LocationWizardState
import javax.inject.Inject

/** The wizard's states, from the view model's current one. */
class LocationWizardMapper @Inject constructor() {
    fun initialState(viewModel: LocationWizardViewModel, location: String) = LocationWizardState(location, emptyList())

    /** The categories as fetched, none selected. */
    fun loading(viewModel: LocationWizardViewModel) =
        viewModel.getState().copy(categories = viewModel.getCategories(), noneSelected = false)

    fun noCategoriesSelected(viewModel: LocationWizardViewModel) = viewModel.getState().copy(noneSelected = true)

    /**
     * Only the category at index changes. An index outside the list leaves every category as it
     * was.
     */
    fun categorySelected(viewModel: LocationWizardViewModel, index: Int, selected: Boolean) = viewModel.getState().let { state ->
        state.copy(
            categories = state.categories.mapIndexed { i, category -> if (i == index) category.copy(isSelected = selected) else category },
            noneSelected = false,
        )
    }
}
