/*
 * Navigation requests from the on-platform presentation layer; because the hierarchy is sealed, a
 * `when` over NavigationEvent can cover every case without an else branch.
 */
package com.dorvodex.android.features.onplatform.presentation

import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.JobTrackingParams

sealed class NavigationEvent {
    data object NavigateToSignIn : NavigationEvent()
    data object NavigateToSignUp : NavigationEvent()
    data class NavigateToSearch(val isNewSearch: Boolean) : NavigationEvent()
    /**
     * jobId defaults to null, so the profile screen can be requested with no job attached.
     */
    data class NavigateToCreateProfile(val jobId: String? = null) : NavigationEvent()
    data class OpenJobDetails(
        val jobId: String,
        val jobLink: String?,
        val siteId: String,
        val overrideSponsored: Boolean,
        val searchInput: SearchInputs?,
        val trackingParams: JobTrackingParams,
    ) : NavigationEvent()
}
