package search.items

import android.widget.TextView
import app.sections.ItemPresenterCreationContext
import app.sections.SectionItem
import app.sections.SubscribingPresenter
import autocomplete.CurrentLocationEvent
import com.dorvodex.android.R

/** The location suggestions' header: a row that fills in the current location. */
object LocationHeader : SectionItem {
    override val id: Int = 1
    /**
     * Both headers share this layout and one presenter; the item itself tells them apart.
     */
    override val layoutId: Int = 2131361809
}

/** The recent searches' header, shown also when there are none. */
object EmptyHeader : SectionItem {
    override val id: Int = 2
    override val layoutId: Int = 2131361809
}

/** Shows a section header; a tap on the location header asks for the current location. */
class HeaderPresenter(creationContext: ItemPresenterCreationContext) :
    SubscribingPresenter(creationContext, R.layout.search_form_header) {

    /**
     * Only LocationHeader gets the location text; any other item reads as recent searches.
     */
    override fun onBind(item: SectionItem) {
        (itemView as TextView).setText(if (item == LocationHeader) R.string.search_form_current_location else R.string.recent_searches)
    }

    override fun onAttached() {
        // Drops subscriptions from an earlier attach first, so a reattached row never publishes
        // twice for one tap.
        onDetached()
        if (item == LocationHeader) add(subscribeClick { eventSource.publish(CurrentLocationEvent) })
    }
}
