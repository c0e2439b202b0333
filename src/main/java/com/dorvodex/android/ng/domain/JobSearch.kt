package com.dorvodex.android.ng.domain

import app.jobs.SearchResultItem
import com.dorvodex.android.features.common.domain.model.SearchParams
import facets.SearchFacets

/**
 * One page of search results with the search that produced it.
 */
data class JobSearch(
    val id: String,
    val searchParams: SearchParams,
    val trackingParams: SearchTrackingParams,
    val pagination: Pagination,
    val searchResultItems: List<SearchResultItem>,
    val relatedSearches: List<SearchParams> = emptyList(),
    val timeStamps: SearchTimeStamps? = null,
    val isSaved: Boolean = false,
    val facets: SearchFacets = SearchFacets.MISSING,
) {
    data class Pagination(
        val currentPage: Int,
        val currentPageUrl: String?,
        val previousPageUrl: String?,
        val nextPageUrl: String?,
        val totalJobs: Int,
    ) {
        val hasPreviousPage: Boolean
            get() = previousPageUrl != null

        val hasNextPage: Boolean
            get() = nextPageUrl != null
    }

    fun findJobOrNull(jobId: String): Job? =
        searchResultItems.firstOrNull { it.job.id == jobId }?.job

    /**
     * Replaces the job with [jobId] by what [update] makes of it; other results stay as they are.
     */
    fun updateJob(jobId: String, update: (Job) -> Job): JobSearch = copy(
        searchResultItems = searchResultItems.map {
            if (it.job.id == jobId) it.copy(job = update(it.job)) else it
        }
    )
}
