/*
 * Two country states; only the unsupported one carries a country-name Int and a switch Block.
 */
package search.state

import app.common.Block

sealed class CountrySupport {
    data object SupportedCountry : CountrySupport()
    data class UnsupportedCountry(val countryNameResId: Int, val onSwitchCountry: Block) : CountrySupport()
}
