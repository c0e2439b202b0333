package app.search.views

import app.sections.SectionItem
import com.dorvodex.android.ng.domain.RecentSearch

/** A recent search as a row of the search form's list. */
data class RecentSearchItem(val recentSearch: RecentSearch) : SectionItem {
    override val id: Int get() = recentSearch.searchParams.hashCode()

    // id resource identifying this item type
    override val layoutId: Int = 2131361810
}
