package uistate

import androidx.annotation.StringRes
import suggestions.SuggestionItem

/**
 * What the onboarding keyword page shows: nothing until the popular keywords come, then the
 * popular keywords, the suggestions for what is typed and the country they are for.
 */
sealed class KeywordSearchState {
    data object Idle : KeywordSearchState()

    /**
     * [countryName] is a string resource id; [onSuggestionClick] takes only a Match, never
     * NoMatches.
     */
    data class Ready(
        val popularKeywords: List<String>,
        val suggestions: List<SuggestionItem>,
        val selectedKeyword: String?,
        val loading: Boolean,
        @StringRes val countryName: Int?,
        val onKeywordClick: (position: Int, keyword: String) -> Unit,
        val onSuggestionClick: (SuggestionItem.Match) -> Unit,
    ) : KeywordSearchState()
}
