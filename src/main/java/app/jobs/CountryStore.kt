/*
 * Describes the selectable countries. Availability and the multiple-countries flag both derive
 * from the countries list.
 */
package app.jobs

import com.dorvodex.android.ng.domain.Country

interface CountryStore {

    val countries: List<Country>

    fun setCountryLocked(locked: Boolean)

    fun isCountryAvailable(country: Country): Boolean {
        return countries.contains(country)
    }

    fun getDefaultCountry(): Country {
        return Country.defaultCountry
    }

    /**
     * This is true only for two or more entries, so an empty or single-entry list gives false.
     */
    val hasMultipleCountries: Boolean
        get() = countries.size > 1
}
