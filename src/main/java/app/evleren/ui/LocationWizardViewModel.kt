/*
 * Drives a wizard where the user picks categories for a location passed in through the saved
 * state. Construction reads the location, loads the category list once and at once shows the
 * loading state. User toggles go through the mapper, and applying saves the selected ids and
 * tracks them. Navigation to search is emitted as a route on a one-slot shared flow that drops the
 * older route.
 */
package app.evleren.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evleren.analytics.AnalyticsHandler
import app.evleren.domain.FetchCategories
import app.evleren.domain.UpdateSelections
import app.features.FeatureFlag
import app.features.FeatureManager
import app.evleren.mapper.LocationWizardMapper
import app.evleren.view.LocationCategory
import app.evleren.view.LocationWizardState
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class LocationWizardViewModel @Inject constructor(
    private val mapper: LocationWizardMapper,
    private val savedStateHandle: SavedStateHandle,
    private val updateSelections: UpdateSelections,
    private val analyticsHandler: AnalyticsHandler,
    private val featureManager: FeatureManager,
    fetchCategories: FetchCategories,
) : ViewModel() {
    private val state = mutableStateOf(initialState)
    private var actions = MutableSharedFlow<SearchRoute>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Fetched once per view model; getCategories returns this same list afterwards.
     */
    private val categories = fetchCategories.execute()

    /**
     * Runs after the property initializers above, so the initial state built from the saved
     * location is replaced right away.
     */
    init {
        updateState(mapper.loading(this))
    }

    /**
     * Read on each access; a missing location makes construction throw.
     */
    private val initialState: LocationWizardState
        get() = savedStateHandle.get<String>("WIZARD_USER_LOCATION")
            ?.let { mapper.initialState(this, it) }
            ?: throw IllegalArgumentException("Location must not be empty")

    private fun updateState(value: LocationWizardState) {
        state.value = value
    }

    fun reset() {
        updateState(mapper.loading(this))
    }

    fun getCategories(): List<LocationCategory> = categories
    fun getActions() = actions
    fun getState() = state.value

    fun applyLocation(location: String) {
        // For categories [A selected, B not, C selected] this gives [A.id, C.id].
        val categoryIds = getState().categories
            .filter { it.isSelected }
            .map { it.id }

        if (categoryIds.isEmpty()) {
            updateState(mapper.noCategoriesSelected(this))
        } else {
            viewModelScope.launch {
                // Tracking waits in the same coroutine, so it is skipped if the update throws.
                updateSelections.update(location, categoryIds)
                analyticsHandler.trackSelection(categoryIds)
            }
        }
    }

    fun dismiss() {
        actions.tryEmit(SearchRoute.Idle)
    }

    fun checkSearchNavigation() {
        viewModelScope.launch {
            analyticsHandler.trackSearchOpened()
            val isNewSearch = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
            getActions().tryEmit(SearchRoute.GoToSearch(isNewSearch))
        }
    }

    fun setCategorySelected(index: Int, selected: Boolean) {
        updateState(mapper.categorySelected(this, index, selected))
    }
}
