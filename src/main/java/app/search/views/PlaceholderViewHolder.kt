package app.search.views

import app.events.ViewEvents
import app.sections.ClickablePresenter
import app.sections.ItemPresenterCreationContext

// 2131558474 is the layout resource of this row
class PlaceholderViewHolder(
        creationContext: ItemPresenterCreationContext
): ClickablePresenter(creationContext, 2131558474, ViewEvents.NONE)
