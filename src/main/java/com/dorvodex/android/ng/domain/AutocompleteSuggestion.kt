/*
 * Holds autocomplete candidates for a search term; each kind carries its API path segment.
 */
package com.dorvodex.android.ng.domain

data class AutocompleteSuggestion(
    val type: Type,
    val searchTerm: String,
    val candidates: List<String>
) {
    enum class Type(val apiUrlPath: String) {
        Keywords("keyword"),
        Location("location")
    }
}
