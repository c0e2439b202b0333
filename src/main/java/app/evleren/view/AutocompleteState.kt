package app.evleren.view

import app.evleren.autocomplete.AutocompleteItem

/** The location step: what was typed, the locations suggested for it, and what people search for. */
data class AutocompleteState(
    val query: String,
    val isLoading: Boolean = false,
    val suggestions: List<AutocompleteItem.AutocompleteSelection> = emptyList(),
    val popularKeywords: List<String> = emptyList(),
)
