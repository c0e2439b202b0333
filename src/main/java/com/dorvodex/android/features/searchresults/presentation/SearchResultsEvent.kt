/*
 * Defines the closed set of one-off actions the search results view model can ask its screen to
 * perform: navigation, dialogs, snackbars and permission requests. Because the class is sealed, a
 * `when` over it can be exhaustive, so adding a case forces every handler to cover it.
 */
package com.dorvodex.android.features.searchresults.presentation

import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams

sealed class SearchResultsEvent {
    data class Authenticate(val reason: AuthReason) : SearchResultsEvent()
    object CloseScreenEvent : SearchResultsEvent()
    data class OpenSearchForm(val isCompose: Boolean, val isFromSerp: Boolean) :
        SearchResultsEvent()

    object ShowRefineSearchEvent : SearchResultsEvent()
    object ShowAppReviewEvent : SearchResultsEvent()
    data class ShowJobDetails(
        val job: Job,
        val trackingParams: JobTrackingParams,
        val fromSearch: SearchInputs,
        val overrideSponsored: Boolean
    ) : SearchResultsEvent()

    object ShowFeedbackEvent : SearchResultsEvent()
    /**
     * Both flags default to false; setting isFromRationale to true skips the fragment's rationale
     * check and requests the permission straight away.
     */
    data class ShowPushNotificationPermissionDialog(
        val isFromSaveSearch: Boolean = false,
        val isFromRationale: Boolean = false,
    ) : SearchResultsEvent()

    data class ShowSiteChangedSnackbar(val country: Country) : SearchResultsEvent()
    object IgnoreEvent : SearchResultsEvent()
    object ShowCountrySelectorEvent : SearchResultsEvent()

    /** Saving or unsaving a job failed. */
    object ShowSaveJobErrorEvent : SearchResultsEvent()
}
