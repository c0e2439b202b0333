/*
 * Holds the button's current label resource plus each dropdown option's title, count and selection
 * callback.
 */
package app.myjobs.screen

import androidx.annotation.StringRes

data class AppliedFiltersViewState(
    @StringRes
    val currentSelection: Int,
    val allFilters: List<Filter>
) {

    data class Filter(
        @StringRes
        val title: Int,
        val count: Int,
        val showCount: Boolean,
        val onSelectFilter: () -> Unit
    )
}
