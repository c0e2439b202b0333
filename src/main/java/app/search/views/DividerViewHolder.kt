/*
 * Shows a divider row. Each bind runs the base binding first, then sets the background from a
 * colour resolved through the view's theme.
 */
package app.search.views

import com.dorvodex.android.R
import app.sections.ItemPresenterCreationContext
import app.sections.SectionItem
import app.sections.SimplePresenter
import app.extensions.getColorFromAttr

class DividerViewHolder(
    creationContext: ItemPresenterCreationContext
): SimplePresenter(creationContext, R.layout.search_form_divider) {

    override fun bind(item: SectionItem) {
        super.bind(item)
        val viewContext = itemView.context
        // 2130968887 is a theme colour attribute
        itemView.setBackgroundColor(viewContext.getColorFromAttr(2130968887))
    }
}
