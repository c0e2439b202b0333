package com.dorvodex.android.ng.domain

import android.os.Parcelable
import com.dorvodex.android.features.common.domain.model.SearchParams
import kotlinx.parcelize.Parcelize

/**
 * Search parameters together with what the search was started from; travels as an activity
 * result extra.
 */
@Parcelize
data class ContextedSearchParams(
    val params: SearchParams,
    val context: SearchContext
) : Parcelable {
    companion object {
        val EMPTY = ContextedSearchParams(SearchParams.empty(), SearchContext(SourcePage.Unknown))
    }
}
