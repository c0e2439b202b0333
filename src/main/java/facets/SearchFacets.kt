package facets

/**
 * The filter options a search offers, as its results give them: each list holds the options of one
 * filter in the order shown, with the one the search ran with marked selected.
 */
data class SearchFacets(
    val jobTypes: List<Facet> = emptyList(),
    val sorts: List<Facet> = emptyList(),
    val dates: List<Facet> = emptyList(),
    val salaries: List<Facet> = emptyList(),
    val distances: List<Facet> = emptyList(),
) {
    data class Facet(val label: String, val value: String, val selected: Boolean = false)

    // The value each filter has when the user chose nothing: its first option
    val defaultJobType: String? get() = jobTypes.firstOrNull()?.value
    val defaultSorting: String? get() = sorts.firstOrNull()?.value
    val defaultDate: String? get() = dates.firstOrNull()?.value
    val defaultSalary: String? get() = salaries.firstOrNull()?.value
    /**
     * Unlike the other defaults, this is the option valued "50", not the first. It is null when no
     * such option is offered.
     */
    val defaultDistance: String? get() = distances.firstOrNull { it.value == DEFAULT_DISTANCE }?.value

    // Clearing the refine screen goes back to these values
    val selectedJobType: String? get() = defaultJobType
    /**
     * These equal the defaults, not the facets marked selected.
     */
    val selectedSort: String? get() = defaultSorting
    val selectedDate: String? get() = defaultDate
    val selectedSalary: String? get() = defaultSalary
    val selectedDistance: String? get() = defaultDistance

    companion object {
        /**
         * The distance option chosen when the user picks none.
         */
        private const val DEFAULT_DISTANCE = "50"

        /** No results yet, so no options. */
        val MISSING = SearchFacets()
    }
}
