/*
 * A suggestion row item for the search form. toItems makes one item for each candidate in an
 * AutocompleteSuggestion, and each item carries that suggestion's type and search term. Equality
 * and hashing use all three fields, but the list id comes only from the suggestion text.
 */
package app.search.views

import com.dorvodex.android.R
import app.sections.SectionItem
import com.dorvodex.android.ng.domain.AutocompleteSuggestion

class AutocompleteItem(
    val type: AutocompleteSuggestion.Type,
    val searchTerm: String,
    val suggestion: String
) : SectionItem {
    /**
     * Only the suggestion text is hashed. Items with the same text but a different type or
     * searchTerm get the same id while still being unequal.
     */
    override val id: Int
        get() = suggestion.hashCode()

    // id resource identifying this item type
    override val layoutId: Int = R.id.autocomplete_item

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AutocompleteItem) return false

        if (type != other.type) return false
        if (searchTerm != other.searchTerm) return false
        if (suggestion != other.suggestion) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + searchTerm.hashCode()
        result = 31 * result + suggestion.hashCode()
        return result
    }

    override fun toString(): String {
        return "AutocompleteItem(type=$type, searchTerm=$searchTerm, suggestion=$suggestion)"
    }

    companion object {
        /**
         * Keeps the order of the candidates. An empty candidates list gives an empty list of
         * items.
         */
        fun toItems(suggestion: AutocompleteSuggestion): List<AutocompleteItem> {
            return suggestion.candidates.map {
                AutocompleteItem(
                    type = suggestion.type,
                    searchTerm = suggestion.searchTerm,
                    suggestion = it
                )
            }
        }
    }
}
