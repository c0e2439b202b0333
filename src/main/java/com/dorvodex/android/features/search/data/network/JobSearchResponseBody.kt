/*
 * Gson models for the job-search API: a results page with its jobs, paging meta and page links,
 * plus the response to a single count query. Jobs arrive as Datum entries wrapping JobAttributes.
 * The count response wraps JobCountAttributes in DatumNoId instead.
 */
package com.dorvodex.android.features.search.data.network

import com.dorvodex.android.ng.network.models.Datum
import com.dorvodex.android.ng.network.models.DatumNoId
import com.google.gson.annotations.SerializedName

/**
 * One page of search results: the jobs, the paging counts and the links to the pages beside it.
 */
data class JobSearchResponseBody(
    @SerializedName("data")
    val data: List<Datum<JobAttributes>>,
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("links")
    val links: Links,
) {
    /**
     * totalCount, page and pageSize describe paging across the whole result set. facets is
     * nullable, and when present it maps each facet name to its list of options.
     */
    data class Meta(
        @SerializedName("totalCount")
        val totalCount: Int,
        @SerializedName("page")
        val page: Int,
        @SerializedName("pageSize")
        val pageSize: Int,
        @SerializedName("newCount")
        val newCount: Int,
        @SerializedName("facets")
        val facets: Map<String, List<FacetBody>>?,
    )

    /**
     * selected marks whether this facet option is part of the current search.
     */
    data class FacetBody(
        @SerializedName("label")
        val label: String,
        @SerializedName("value")
        val value: String,
        @SerializedName("selected")
        val selected: Boolean,
    )

    /**
     * self is required, while next and prev are nullable, and a null means no link in that
     * direction was sent.
     */
    data class Links(
        @SerializedName("self")
        val self: String,
        @SerializedName("next")
        val next: String?,
        @SerializedName("prev")
        val prev: String?,
    )
}

data class JobAttributes(
    @SerializedName("title")
    val title: String,
    @SerializedName("company")
    val company: String?,
    @SerializedName("location")
    val location: String,
    @SerializedName("abstract")
    val abstract: String?,
    @SerializedName("salary")
    val salary: String?,
    @SerializedName("jobType")
    val jobType: String?,
    @SerializedName("listedAt")
    val listedAt: String,
    @SerializedName("externalUrl")
    val externalUrl: String?,
)

data class JobCountResponseBody(
    @SerializedName("data")
    val data: DatumNoId<JobCountAttributes>,
)

/**
 * count is a Long, unlike Meta.totalCount, which is an Int.
 */
data class JobCountAttributes(
    @SerializedName("count")
    val count: Long,
)
