package suggestions

import com.dorvodex.android.ng.domain.AutocompleteSuggestion

/**
 * Suggestions as the lines shown under a search field.
 */
object SuggestionItemMapper {
    /**
     * No candidates give exactly one row: [] becomes [NoMatches].
     */
    fun toItems(suggestion: AutocompleteSuggestion): List<SuggestionItem> =
        suggestion.candidates.map { SuggestionItem.Match(it) }.ifEmpty { listOf(SuggestionItem.NoMatches) }
}
