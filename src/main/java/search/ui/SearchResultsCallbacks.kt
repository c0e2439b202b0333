/*
 * Declares the calls the search results UI makes into its view model: job actions such as save,
 * copy link and open, filter and freshness changes, page and URL updates, impression batches, and
 * navigation requests such as refine, country switch and saving the search. Only listState flows
 * the other way, giving the header its state.
 */
package search.ui

import app.analytics.ImpressionAttribute
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState.FilterType
import com.dorvodex.android.features.searchresults.presentation.view.header.SearchHeaderViewState
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams

/**
 * What the search results screen reports to its view model.
 */
interface SearchResultsCallbacks {
    val listState: SearchHeaderViewState

    fun copyJobLink(job: Job)

    fun toggleSaveJob(job: Job)

    fun onSearchError(throwable: JoraException)

    fun onFilterSelected(filterType: FilterType, index: Int)

    fun onQuickApplyChanged(isEnabled: Boolean)

    fun onFreshnessAllJobs()

    fun onFreshnessNewJobs()

    /**
     * Impressions arrive in batches tied to a snapshot id and to the trigger that produced them.
     */
    fun dispatchImpressions(snapshotId: Long, attributes: List<ImpressionAttribute>, triggerId: Int)

    fun onPageUrlChanged(url: String)

    /** The search field was tapped: open the form. */
    fun onSearchFieldClicked()

    fun resetFilters()

    fun onSearchUrlChanged(url: String)

    /** Refine was tapped. */
    fun openRefineSearch()

    fun onRelatedSearchSelected(searchParams: SearchParams)

    fun onJobClicked(job: Job, trackingParams: JobTrackingParams)

    fun onPermissionDismissed()

    fun onSwitchCountryClicked()

    fun saveSearch(clickedButtonPosition: SaveSearchEventBuilder.SaveSearchButtonPosition)
}
