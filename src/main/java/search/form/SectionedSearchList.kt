/*
 * Shows one of three sections in a single RecyclerView: the empty state, keyword suggestions, or
 * location suggestions. The form presenter calls the show methods as focus and text change.
 * showSuggestions puts incoming items into the keyword or location section by their type, but does
 * not change which section is shown. Item presenters are registered once, when the list is built.
 */
package search.form

import androidx.recyclerview.widget.RecyclerView
import app.sections.HeaderSection
import app.sections.ListSection
import app.sections.SectionItem
import app.sections.SectionManager
import app.search.views.AutocompleteItemViewHolder
import app.search.views.DividerViewHolder
import app.search.views.RecentSearchViewHolder
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import search.SuggestionsView
import search.items.EmptyHeader
import search.items.HeaderPresenter
import search.items.LocationHeader

class SectionedSearchList(
    recyclerView: RecyclerView
) : SectionManager(recyclerView), SuggestionsView {

    /**
     * Keyword results have no header, unlike location results.
     */
    private val keywordsSection = ListSection()
    private val locationSection = HeaderSection(header = LocationHeader)
    /**
     * Public, unlike the other two sections, and keeps its header.
     */
    val emptySection = HeaderSection(header = EmptyHeader, keepHeader = true)

    init {
        // Turns off item animations while sections are swapped.
        recyclerView.itemAnimator = null
        // Sections are added in this order: empty state, keywords, location.
        addSection(emptySection)
        addSection(keywordsSection)
        addSection(locationSection)

        registerPresenter(2131361809, ::HeaderPresenter)
        registerPresenter(2131361810, RecentSearchViewHolder.Companion::create)
        registerPresenter(2131361794, ::AutocompleteItemViewHolder)
        registerPresenter(2131361825, ::DividerViewHolder)
    }

    /**
     * The when is exhaustive over Type, and HeaderSection is returned as a ListSection, so it must
     * be a subtype of ListSection.
     */
    private fun sectionFor(type: AutocompleteSuggestion.Type): ListSection =
        when (type) {
            AutocompleteSuggestion.Type.Keywords -> keywordsSection
            AutocompleteSuggestion.Type.Location -> locationSection
        }

    fun showKeywordsSection() = showSection(keywordsSection)

    fun showLocationSection() = showSection(locationSection)

    fun showEmptyState() = showSection(emptySection)

    override fun showSuggestions(type: AutocompleteSuggestion.Type, suggestions: List<SectionItem>) {
        // Replaces the section's whole item list rather than appending to it.
        sectionFor(type).items = suggestions
    }
}
