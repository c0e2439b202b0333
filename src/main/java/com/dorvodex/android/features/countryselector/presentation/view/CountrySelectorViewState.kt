package com.dorvodex.android.features.countryselector.presentation.view

/**
 * What the country selector shows: nothing yet, or the countries to pick from, with a spinner
 * over them while a change runs.
 */
sealed class CountrySelectorViewState {
    data object Loading : CountrySelectorViewState()

    /**
     * With loading true, the list stays shown under the spinner while a country change runs.
     */
    data class DisplayCountryList(val items: List<CountryListItem>, val loading: Boolean) : CountrySelectorViewState()
}
