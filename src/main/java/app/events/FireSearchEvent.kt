/*
 * Event that fires a search with contextual parameters; the second constructor wraps plain search
 * parameters and the source page into ContextedSearchParams through a SearchContext.
 */
package app.events

import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import events.Event

data class FireSearchEvent(val params: ContextedSearchParams) : Event {
  constructor(searchParams: SearchParams, sourcePage: SourcePage) : this(
      ContextedSearchParams(searchParams, SearchContext(sourcePage))
  )
}
