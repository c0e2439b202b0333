package com.dorvodex.android.features.searchrefine.presentation

import androidx.annotation.StringRes
import com.dorvodex.android.features.common.domain.model.SearchParams

/**
 * The refine screen: the search being refined, its filter sections and what the screen reports.
 */
data class RefineScreenViewState(
    val searchParams: RefineParams,
    val onQuickApplyToggled: (Boolean) -> Unit,
    val onSubmitSearch: () -> Unit,
    val onClearFilter: () -> Unit,
    val onBack: () -> Unit,
    val filters: List<FilterSection>,
) {
    /** What the screen shows of the search: its keywords and location, and quick apply. */
    data class RefineParams(val keywords: String, val location: String, val quickApply: Boolean)

    /** One filter: its options, the index of the one chosen, and where a choice goes. */
    data class FilterSection(
        @StringRes val titleRes: Int,
        val filterType: FilterType,
        val filterOptions: List<String>,
        val selectedFilterIndex: Int,
        val onFilterOptionSelected: (FilterType, Int) -> Unit,
    )

    /**
     * DropDownFilterViewState has its own FilterType, which has no SORT, so the two enums do not
     * convert by name alone.
     */
    enum class FilterType {
        JOB_TYPE,
        SORT,
        DATE,
        SALARY,
        DISTANCE,
    }
}

/**
 * Of SearchParams, only keywords, location and quickApply are kept.
 */
fun SearchParams.toRefineParams() = RefineScreenViewState.RefineParams(keywords, location, quickApply)
