/*
 * Shows one recent search from a view binding. create inflates the binding and sets the source
 * page to RecentSearchOnSearchForm. onBind fills in the description, the job count and the
 * background colour. A click publishes FireSearchEvent with the search's params and the source
 * page.
 */
package app.search.views

import com.dorvodex.android.R
import android.view.LayoutInflater
import app.databinding.RecentSearchItemBinding
import app.events.FireSearchEvent
import app.extensions.describeSearchParams
import app.sections.ItemPresenterCreationContext
import app.sections.SectionItem
import app.sections.SubscribingPresenter
import app.extensions.getColorFromAttr
import com.dorvodex.android.ng.domain.SourcePage
import java.util.Locale

class RecentSearchViewHolder(
        creationContext: ItemPresenterCreationContext,
        private val sourcePage: SourcePage,
        private val binding: RecentSearchItemBinding
) : SubscribingPresenter(creationContext, binding.root) {

    override fun onBind(item: SectionItem) {
        // Binding any other SectionItem type throws ClassCastException.
        bindRecentSearch(item as RecentSearchItem)
    }

    /**
     * onDetached() comes before add, so the click subscription added here is not cleared
     * by it.
     */
    override fun onAttached() {
        onDetached()
        add(subscribeClick { emitSearchClick() })
    }

    protected fun bindRecentSearch(item: RecentSearchItem) {
        val recentSearch = item.recentSearch

        binding.searchDescription.text = recentSearch.searchParams.describeSearchParams(context)

        // A count of zero shows an empty string instead of a formatted "0" label. A count such as
        // 12 is put into the recent_search_job_count string and then upper-cased with the device's
        // default locale.
        val jobCount =
            if (recentSearch.jobCount == 0) ""
            else context.getString(R.string.recent_search_job_count, recentSearch.jobCount)
                    .uppercase(Locale.getDefault())

        binding.jobCount.text = jobCount

        // 2130968887 is a theme colour attribute
        itemView.setBackgroundColor(context.getColorFromAttr(2130968887))
    }

    private fun emitSearchClick() {
        // Reads item when the click happens, so the search fired is the one bound at that moment.
        val recentSearchItem = (item as RecentSearchItem)
        eventSource.publish(FireSearchEvent(recentSearchItem.recentSearch.searchParams, sourcePage))
    }

    companion object {
        fun create(creationContext: ItemPresenterCreationContext): RecentSearchViewHolder {
            // Inflates with no parent view, using the creation context's own context for the
            // inflater.
            val binding = RecentSearchItemBinding.inflate(LayoutInflater.from(creationContext.context))
            return RecentSearchViewHolder(creationContext, SourcePage.RecentSearchOnSearchForm, binding)
        }
    }
}
