/*
 * Keeps the refine screen's working copy of search parameters and facets, read once from the two
 * stores, and publishes a new Compose view state after each user action. Filter picks, quick-apply
 * toggles and clearing change only this local copy and rebuild the state through
 * RefineViewStateMapper; nothing here writes back to the stores. Going back and the final search
 * leave as RefineAction events, and onRefine carries the collected parameters to whoever collects
 * events.
 */
package com.dorvodex.android.features.searchrefine.presentation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.SearchFreshness
import app.jobsearch.JobSearchStore
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import facets.SearchFacets
import app.search.params.ContextedSearchParamsStore

class SearchRefineViewModel @Inject constructor(
    private val searchParamsStore: ContextedSearchParamsStore,
    private val jobSearchStore: JobSearchStore,
    private val refineViewStateMapper: RefineViewStateMapper
) : ViewModel() {

    /**
     * This is the mutable working copy, declared before viewStateHolder so it is already set when
     * createViewState runs during construction.
     */
    private var searchParams: SearchParams = searchParamsStore.params.params
    private var facets: SearchFacets = jobSearchStore.jobSearch.facets

    private val viewStateHolder =
        mutableStateOf(createViewState())

    val viewState: RefineScreenViewState
        get() = viewStateHolder.value

    /**
     * Holds one undelivered event and drops the oldest when full, so tryEmit never suspends or
     * fails; an event emitted while nothing collects is lost.
     */
    var events = MutableSharedFlow<RefineAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
        private set

    fun setViewState(
        newViewState: RefineScreenViewState
    ) {
        viewStateHolder.value = newViewState
    }

    /**
     * Reads facets straight from the store, not from the facets field, and is used only for the
     * initial state.
     */
    private fun createViewState() =
        refineViewStateMapper.createViewState(
            viewModel = this,
            facets = jobSearchStore.jobSearch.facets,
            searchParams = searchParams
        )

    /**
     * Returns facets in which only the option at newIndex is flagged selected in the matching
     * list; an index outside the list leaves none selected.
     */
    private fun selectFacet(filterType: RefineScreenViewState.FilterType, facets: SearchFacets, newIndex: Int) =
        when (filterType) {
            RefineScreenViewState.FilterType.JOB_TYPE -> facets.copy(jobTypes = facets.jobTypes.mapIndexed { i, it -> it.copy(selected = i == newIndex) })
            RefineScreenViewState.FilterType.SORT -> facets.copy(sorts = facets.sorts.mapIndexed { i, it -> it.copy(selected = i == newIndex) })
            RefineScreenViewState.FilterType.DATE -> facets.copy(dates = facets.dates.mapIndexed { i, it -> it.copy(selected = i == newIndex) })
            RefineScreenViewState.FilterType.SALARY -> facets.copy(salaries = facets.salaries.mapIndexed { i, it -> it.copy(selected = i == newIndex) })
            RefineScreenViewState.FilterType.DISTANCE -> facets.copy(distances = facets.distances.mapIndexed { i, it -> it.copy(selected = i == newIndex) })
        }

    /**
     * Copies the searchParams field, not a parameter, and changes only the entry that matches
     * filterType; an index outside the facet list throws IndexOutOfBoundsException.
     */
    private fun searchParamsFor(filterType: RefineScreenViewState.FilterType, facets: SearchFacets, newIndex: Int) =
        when (filterType) {
            RefineScreenViewState.FilterType.JOB_TYPE -> searchParams.copy(jobType = facets.jobTypes[newIndex].value)
            RefineScreenViewState.FilterType.SORT -> searchParams.copy(sorting = facets.sorts[newIndex].value)
            RefineScreenViewState.FilterType.DATE -> searchParams.copy(date = facets.dates[newIndex].value)
            RefineScreenViewState.FilterType.SALARY -> searchParams.copy(salary = facets.salaries[newIndex].value)
            RefineScreenViewState.FilterType.DISTANCE -> searchParams.copy(distance = facets.distances[newIndex].value)
        }

    /**
     * Updates the parameters and the facet selection together, then rebuilds the whole view state
     * so the new selected index is shown.
     */
    fun onApplyFilter(filterType: RefineScreenViewState.FilterType, newIndex: Int) {
        searchParams = searchParamsFor(filterType, facets, newIndex)
        facets = selectFacet(filterType, facets, newIndex)

        val newViewState = refineViewStateMapper.createViewState(
            viewModel = this,
            facets = facets,
            searchParams = searchParams
        )
        setViewState(newViewState)
    }

    fun onGoBack() {
        events.tryEmit(RefineAction.GoBack)
    }

    fun onQuickApplyToggle(toggle: Boolean) {
        searchParams = searchParams.copy(quickApply = toggle)
        // we don't trigger new search
        // but state of view needs to be updated with the new params
        setViewState(
            refineViewStateMapper.updateSearchParams(
                searchParams = searchParams,
                currentState = viewState
            )
        )
    }

    fun onClearFilter() {
        // Resets each filter parameter to the facets' default value, freshness to AllJobs and
        // quick-apply to false.
        searchParams = searchParams.copy(
            freshness = SearchFreshness.AllJobs,
            sorting = facets.selectedSort,
            jobType = facets.selectedJobType,
            distance = facets.selectedDistance,
            salary = facets.selectedSalary,
            date = facets.selectedDate,
            quickApply = false
        )
        // Flags each option whose value equals the default; if two options share that value both
        // are flagged, and the mapper shows the first. A distance default that matches no option
        // leaves none flagged, so the mapper falls back to the last 50 or to index 0.
        facets = facets.copy(
            sorts = facets.sorts.map { it.copy(selected = facets.selectedSort == it.value) },
            dates = facets.dates.map { it.copy(selected = facets.selectedDate == it.value) },
            salaries = facets.salaries.map { it.copy(selected = facets.selectedSalary == it.value) },
            jobTypes = facets.jobTypes.map { it.copy(selected = facets.selectedJobType == it.value) },
            distances = facets.distances.map { it.copy(selected = facets.selectedDistance == it.value) }
        )

        setViewState(
            refineViewStateMapper.createViewState(
                viewModel = this,
                facets = facets,
                searchParams = searchParams
            )
        )
    }

    /**
     * Only emits the collected parameters; running the search is left to whoever collects events.
     */
    fun onRefine() {
        events.tryEmit(RefineAction.RefineSearch(searchParams))
    }

    /**
     * These are the events the screen's collector handles: leaving the screen, or searching with
     * the refined parameters.
     */
    sealed class RefineAction {
        object GoBack : RefineAction()
        data class RefineSearch(val searchParams: SearchParams) : RefineAction()
    }
}
