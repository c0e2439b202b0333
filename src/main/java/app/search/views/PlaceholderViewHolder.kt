package app.search.views

import com.dorvodex.android.R
import app.events.ViewEvents
import app.sections.ClickablePresenter
import app.sections.ItemPresenterCreationContext

/**
 * A clickable presenter for the search form placeholder row, using its layout and passing
 * ViewEvents.NONE as its event.
 */
class PlaceholderViewHolder(
        creationContext: ItemPresenterCreationContext
): ClickablePresenter(creationContext, R.layout.search_form_placeholder, ViewEvents.NONE)
