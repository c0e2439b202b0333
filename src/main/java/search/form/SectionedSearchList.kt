package search.form

import androidx.recyclerview.widget.RecyclerView
import app.sections.HeaderSection
import app.sections.ListSection
import app.sections.SectionManager
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import search.SuggestionsView
import search.items.EmptyHeader
import search.items.EmptyPresenter
import search.items.FooterPresenter
import search.items.HeaderPresenter
import search.items.LocationHeader
import search.items.RecentSearchItemPresenter

class SectionedSearchList(
    recyclerView: RecyclerView
) : SectionManager(recyclerView), SuggestionsView {

    /**
     * Keyword results are not applied automatically, unlike location results.
     */
    private val keywordsSection = ListSection(autoApplyChanges = false)
    private val locationSection = HeaderSection(header = LocationHeader, autoApplyChanges = true, alwaysVisible = false)
    /**
     * Public and always visible, unlike the other two sections.
     */
    val emptySection = HeaderSection(header = EmptyHeader, alwaysVisible = true)

    init {
        recyclerView.itemAnimator = null
        // The order of adding sets the order of the sections in the list.
        this + emptySection
        this + keywordsSection
        this + locationSection

        register(2131361809, ::HeaderPresenter)
        register(2131361810, RecentSearchItemPresenter.Companion::forSearchForm)
        register(2131361794, ::EmptyPresenter)
        register(2131361825, ::FooterPresenter)
    }

    /**
     * The when is exhaustive over the suggestion type, so a new type needs its own section here.
     */
    private fun sectionFor(type: AutocompleteSuggestion.Type): ListSection =
        when (type) {
            AutocompleteSuggestion.Type.Keywords -> keywordsSection
            AutocompleteSuggestion.Type.Location -> locationSection
        }

    fun showKeywordsSection() = showSection(keywordsSection)

    fun showLocationSection() = showSection(locationSection)

    fun showEmptyState() = showSection(emptySection)

    /**
     * Suggestions replace the items of the section for that type only; which section is shown is
     * decided separately by the show calls.
     */
    override fun showSuggestions(type: AutocompleteSuggestion.Type, suggestions: List<AutocompleteSuggestion>) {
        sectionFor(type).setItems(suggestions)
    }
}
