package addresssearch

import awslocation.PlaceSuggestion

/** An address the form offers for what was typed. */
sealed class AddressSuggestion {
    data class Match(val address: String, val placeId: String) : AddressSuggestion()
}

/**
 * Keeps order and count: each place suggestion becomes one match, with its text as the address.
 */
fun List<PlaceSuggestion>.toAddressSuggestions(): List<AddressSuggestion> = map { AddressSuggestion.Match(it.text, it.placeId) }
