package keywords

import autocomplete.AutocompleteSuggestionsUseCase
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import javax.inject.Inject

/**
 * Up to [count] job keywords that start like a query.
 */
class GetKeywordSuggestionsUseCase @Inject constructor(private val suggestions: AutocompleteSuggestionsUseCase) {
    /**
     * Only keyword candidates are asked for; count caps how many come back.
     */
    suspend operator fun invoke(query: String, count: Int): AutocompleteSuggestion =
        suggestions(query, AutocompleteSuggestion.Type.Keywords, count)
}
