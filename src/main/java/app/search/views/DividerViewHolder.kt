package app.search.views

import app.sections.ItemPresenterCreationContext
import app.sections.SectionItem
import app.sections.SimplePresenter
import app.theme.getColorFromAttr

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
        val resources = containerView.context
        // 2130968887 is a theme colour attribute
        containerView.setBackgroundColor(resources.getColorFromAttr(2130968887))
    }
}
