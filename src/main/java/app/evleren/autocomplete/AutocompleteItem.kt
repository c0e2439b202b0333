package app.evleren.autocomplete

/** What the location step lists. */
sealed class AutocompleteItem {
    /** A location to pick; [id] is its name. */
    data class AutocompleteSelection(val id: String) : AutocompleteItem()
}
