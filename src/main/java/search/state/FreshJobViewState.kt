/*
 * Groups the search-tap Block, country support state and error callback into one immutable value.
 */
package search.state

import app.common.BiCallback
import app.common.Block

data class FreshJobViewState(val onSearchTap: Block, val countrySupport: CountrySupport, val onError: BiCallback)
