package com.dorvodex.android.features.searchresults.presentation.view.header

/**
 * The results header: the search's keywords and location and its filter bar.
 */
data class SearchHeaderViewState(
    val keyword: String,
    val location: String,
    val filter: FilterViewState,
)

data class FilterViewState(
    val onRefineSearchClicked: () -> Unit,
    val onClearClicked: () -> Unit,
    val onQuickApplyClicked: (Boolean) -> Unit,
    val quickApplySelected: Boolean,
    val dropDowns: List<DropDownFilterViewState>,
)

/**
 * One inline filter: its options and the index of the one chosen.
 */
data class DropDownFilterViewState(
    val onApplyFilter: (FilterType, Int) -> Unit,
    val value: Int,
    val type: FilterType,
    val options: List<String>,
) {
    /**
     * This enum is separate from the refine screen's FilterType and has no SORT, so the inline bar
     * cannot hold a sort drop-down.
     */
    enum class FilterType {
        JOB_TYPE,
        DATE,
        DISTANCE,
        SALARY,
    }
}
