package search

import app.sections.SectionItem
import com.dorvodex.android.ng.domain.AutocompleteSuggestion

/** A view that lists the autocomplete suggestions of each field. */
interface SuggestionsView {
    /**
     * Called with the rows for one field; the type says which.
     */
    fun showSuggestions(type: AutocompleteSuggestion.Type, suggestions: List<SectionItem>)
}
