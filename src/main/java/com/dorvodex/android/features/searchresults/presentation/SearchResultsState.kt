package com.dorvodex.android.features.searchresults.presentation

import androidx.annotation.StringRes
import app.myjobs.screen.JobCardData
import app.search.ui.PermissionCallbacks
import com.dorvodex.android.domain.JoraException

/**
 * What the search results screen shows: nothing yet, loading, an error, a page of results, or the
 * empty-results view.
 */
sealed class SearchResultsState {
    /**
     * Initial and Loading carry no data and compare by identity.
     */
    object Initial : SearchResultsState()

    object Loading : SearchResultsState()

    data class Error(val exception: JoraException) : SearchResultsState()

    /**
     * A page of results: the job count when shown, the freshness choices, the jobs with the
     * save-search cards between them, the links to the pages beside it, related searches, and the
     * notification prompt while it is open.
     */
    data class PaginationState(
        val jobCount: Int?,
        val freshnessOptions: List<FreshnessOption>,
        val list: List<ListItem>,
        val links: PageLinks,
        val relatedSearches: List<RelatedSearchItem>,
        val showSaveSearch: Boolean,
        val pnPermissionCallbacks: PermissionCallbacks? = null,
    ) : SearchResultsState() {
        /**
         * Each freshness choice carries its own enabled flag.
         */
        data class FreshnessOption(@StringRes val labelResId: Int, val onClick: () -> Unit, val enabled: Boolean)

        /**
         * The callbacks come already bound to their job or search, so a row calls them with no
         * arguments.
         */
        sealed class ListItem {
            data class JobItem(
                val viewState: JobCardData,
                val onJobClicked: () -> Unit,
                val onJobSaveClicked: () -> Unit,
                val onJobLongPressed: () -> Unit,
            ) : ListItem()

            /** The card that offers to save this search. */
            data class SearchHeader(val keyword: String, val location: String, val onClick: () -> Unit) : ListItem()
        }

        /** A null link: no page that way. */
        data class PageLinks(val previous: (() -> Unit)?, val next: (() -> Unit)?)

        /**
         * The label comes from a string resource, while the title is plain text.
         */
        data class RelatedSearchItem(val title: String, @StringRes val labelResId: Int, val onClick: () -> Unit)
    }

    /** No jobs found; the switch-country offer when the user can switch. */
    data class ViewState(val switchCountryState: SwitchCountryState?, val savedSearchState: Any?) : SearchResultsState() {
        /**
         * This is present only when a country switch is offered. Null hides the offer.
         */
        data class SwitchCountryState(@StringRes val countryNameRes: Int, val onSwitchCountry: () -> Unit)
    }
}
