/*
 * Turns the search parameters and facet lists into the refine screen's view state, and links each
 * user action back to a method of SearchRefineViewModel. The view model calls createViewState when
 * the facet selection changes. It calls updateSearchParams when only the parameters change, so the
 * filter sections are rebuilt only in the first case. All five filter sections share the
 * onApplyFilter callback and tell themselves apart by the FilterType passed with it.
 */
package com.dorvodex.android.features.searchrefine.presentation

import com.dorvodex.android.R
import com.dorvodex.android.features.common.domain.model.SearchParams
import facets.SearchFacets
import javax.inject.Inject

class RefineViewStateMapper @Inject constructor() {
    /**
     * Keeps the current filter sections and callbacks and swaps in only the converted parameters,
     * for changes such as the quick-apply toggle that leave the facet selection as it is.
     */
    fun updateSearchParams(
        searchParams: SearchParams,
        currentState: RefineScreenViewState
    ) =
        currentState.copy(
            searchParams = searchParams.toRefineParams()
        )

    /**
     * Each selected index is the first option flagged selected; when none is, indexOfFirst gives
     * -1 and coerceAtLeast turns it into 0. Distance works differently: with options valued 10,
     * 25, 50 and 50 and none selected, the last 50 wins and the index is 3, and with no 50 either
     * the index is 0.
     */
    fun createViewState(
        viewModel: SearchRefineViewModel,
        facets: SearchFacets,
        searchParams: SearchParams
    ) = RefineScreenViewState(
        searchParams = searchParams.toRefineParams(),
        onQuickApplyToggled = viewModel::onQuickApplyToggle,
        onSubmitSearch = viewModel::onRefine,
        onClearFilter = viewModel::onClearFilter,
        onBack = viewModel::onGoBack,
        filters = listOf(
            RefineScreenViewState.FilterSection(
                titleRes = R.string.job_search_refine_filterjobtype_text,
                filterType = RefineScreenViewState.FilterType.JOB_TYPE,
                filterOptions = facets.jobTypes.map { it.label },
                selectedFilterIndex = facets.jobTypes.indexOfFirst { it.selected }.coerceAtLeast(0),
                onFilterOptionSelected = viewModel::onApplyFilter
            ),
            RefineScreenViewState.FilterSection(
                titleRes = R.string.job_search_refine_filtersorty_text,
                filterType = RefineScreenViewState.FilterType.SORT,
                filterOptions = facets.sorts.map { it.label },
                selectedFilterIndex = facets.sorts.indexOfFirst { it.selected }.coerceAtLeast(0),
                onFilterOptionSelected = viewModel::onApplyFilter
            ),
            RefineScreenViewState.FilterSection(
                titleRes = R.string.job_search_refine_filterjobdate_text,
                filterType = RefineScreenViewState.FilterType.DATE,
                filterOptions = facets.dates.map { it.label },
                selectedFilterIndex = facets.dates.indexOfFirst { it.selected }.coerceAtLeast(0),
                onFilterOptionSelected = viewModel::onApplyFilter
            ),
            RefineScreenViewState.FilterSection(
                titleRes = R.string.job_search_refine_filtersalary_text,
                filterType = RefineScreenViewState.FilterType.SALARY,
                filterOptions = facets.salaries.map { it.label },
                selectedFilterIndex = facets.salaries.indexOfFirst { it.selected }.coerceAtLeast(0),
                onFilterOptionSelected = viewModel::onApplyFilter
            ),
            RefineScreenViewState.FilterSection(
                titleRes = R.string.job_search_refine_filterdistance_text,
                filterType = RefineScreenViewState.FilterType.DISTANCE,
                filterOptions = facets.distances.map { it.label },
                selectedFilterIndex = facets.distances.mapIndexed { index, it -> index to it }.run {
                    // search for a selected facet - if none pick the last default of 50 and fall back to 0
                    find { it.second.selected } ?:
                        findLast { it.second.value.toInt() == 50 } ?: (0 to null)
                }.first,
                onFilterOptionSelected = viewModel::onApplyFilter
            )
        )
    )

}
