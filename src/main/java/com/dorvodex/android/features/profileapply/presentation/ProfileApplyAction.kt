/*
 * Defines the two navigation actions the profile-apply screen emits: finishing the apply flow, or
 * returning to search.
 */
package com.dorvodex.android.features.profileapply.presentation

import com.dorvodex.android.features.searchresults.domain.model.SearchInputs

sealed class ProfileApplyAction {
    data object FinishApply : ProfileApplyAction()
    data class BackToSearch(val searchInput: SearchInputs?, val isNewSearch: Boolean) : ProfileApplyAction()
}
