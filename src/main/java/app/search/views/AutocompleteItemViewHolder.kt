/*
 * Shows one autocomplete suggestion with the typed term in bold. onBind sets the text from the
 * bound AutocompleteItem. onAttached subscribes to clicks, and each click publishes a
 * FillTextFieldEvent for the item bound at that moment.
 */
package app.search.views

import com.dorvodex.android.R
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.TextView
import app.events.FillTextFieldEvent
import app.sections.ItemPresenterCreationContext
import app.sections.SectionItem
import app.sections.SubscribingPresenter
import app.text.applySpanToTerm

class AutocompleteItemViewHolder(
    creationContext: ItemPresenterCreationContext
): SubscribingPresenter(creationContext, R.layout.search_form_item) {

    override fun onBind(item: SectionItem) {
        // Binding any other SectionItem type throws ClassCastException.
        bindAutocompleteItem(item as AutocompleteItem)
    }

    /**
     * onDetached() runs before the new click subscription is added, so it cannot clear that
     * subscription.
     */
    override fun onAttached() {
        onDetached()
        add(subscribeClick { emitClick() })
    }

    protected fun bindAutocompleteItem(item: AutocompleteItem) {
        (itemView as TextView).text =
            highlightTerm(item.suggestion, item.searchTerm)
    }

    private fun highlightTerm(suggestion: String, searchTerm: String): Spannable {
        // Passes a bold StyleSpan to applySpanToTerm, which is applied to a SpannableString copy
        // of the suggestion.
        return SpannableString(suggestion).applySpanToTerm(searchTerm, StyleSpan(Typeface.BOLD))
    }

    private fun emitClick() {
        // Reads item when the click happens, so the event names whatever item is bound then, not
        // the one bound when the subscription was made.
        eventSource.publish(FillTextFieldEvent(item as AutocompleteItem))
    }
}
