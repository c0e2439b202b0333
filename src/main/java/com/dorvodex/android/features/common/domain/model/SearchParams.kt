package com.dorvodex.android.features.common.domain.model

import android.os.Parcelable
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SearchParamsType
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A job search: what and where, the filters chosen, and the site it runs on. Filter values are
 * the facet values the search results offer; null leaves the filter unset.
 */
@Serializable
@Parcelize
data class SearchParams(
    val siteId: String = "",
    val keywords: String = "",
    val location: String = "",
    val category: String? = null,
    val jobType: String? = null,
    val workType: String? = null,
    val sorting: String? = null,
    val date: String? = null,
    val salary: String? = null,
    val distance: String? = null,
    val quickApply: Boolean = false,
    val freshness: SearchFreshness = SearchFreshness.AllJobs,
    val page: Int? = null,
    val remoteOnly: Boolean? = null,
    val exactMatch: Boolean? = null,
    // Token of the job detail a related search was offered on
    val tokenId: String? = null,
) : Parcelable {

    /**
     * Whitespace-only text counts as blank, so keywords "nurse" with location "  " give
     * KeywordsOnly.
     */
    val type: SearchParamsType
        get() = when {
            // This case must be checked first; otherwise both-blank params would match the
            // location-blank branch and become KeywordsOnly.
            keywords.isBlank() && location.isBlank() -> SearchParamsType.Unconstrained
            location.isBlank() -> SearchParamsType.KeywordsOnly
            keywords.isBlank() -> SearchParamsType.LocationOnly
            else -> SearchParamsType.KeywordsAndLocation
        }

    companion object {
        /**
         * All defaults: an empty site, no keywords or location, and every filter unset.
         */
        fun empty() = SearchParams()

        // The params a search results screen starts with before its inputs arrive
        val Initial = empty()
    }
}
