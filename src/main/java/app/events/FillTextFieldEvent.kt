/*
 * Action event that fills a text field; the second constructor copies an autocomplete item's type
 * and suggestion.
 */
package app.events

import app.search.views.AutocompleteItem
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import events.ActionEvent

data class FillTextFieldEvent(override val action: AutocompleteSuggestion.Type, val text : String) : ActionEvent {
  constructor(item : AutocompleteItem) : this(item.type, item.suggestion)
}
