package app.search.views

import app.sections.ItemPresenterCreationContext
import app.sections.SectionItem
import app.sections.SimplePresenter
import app.extensions.getColorFromAttr

// 2131558471 is the layout resource of this row
class DividerViewHolder(
    creationContext: ItemPresenterCreationContext
): SimplePresenter(creationContext, 2131558471) {

    /**
     * super.bind runs first. The background colour is resolved from the current theme on every
     * bind.
     */
    override fun bind(item: SectionItem) {
        super.bind(item)
        val resources = itemView.context
        // 2130968887 is a theme colour attribute
        itemView.setBackgroundColor(resources.getColorFromAttr(2130968887))
    }
}
