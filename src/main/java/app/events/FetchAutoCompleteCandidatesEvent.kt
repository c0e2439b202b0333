/*
 * Event asking for autocomplete candidates for a term of one suggestion type.
 */
package app.events

import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import events.Event

data class FetchAutoCompleteCandidatesEvent(val type: AutocompleteSuggestion.Type, val term: String) : Event
