package suggestions

/**
 * One line under a search field: a suggestion to pick, or the note that there is none.
 */
sealed class SuggestionItem {
    data class Match(val text: String) : SuggestionItem()

    /**
     * Shown alone when there is no candidate, so the list is never empty.
     */
    data object NoMatches : SuggestionItem()
}
