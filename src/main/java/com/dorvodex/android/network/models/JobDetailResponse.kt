package com.dorvodex.android.network.models

import com.google.gson.annotations.SerializedName

/**
 * A job's detail: the ad with its links, and what goes with it (related searches, what the
 * signed-in user did with the job).
 */
data class JobDetailResponse(
    @SerializedName("data")
    val data: Data,
    @SerializedName("meta")
    val meta: Meta,
) {
    data class Data(
        @SerializedName("id")
        val id: String,
        @SerializedName("attributes")
        val attributes: Attributes,
        @SerializedName("links")
        val links: Links,
    )

    data class Attributes(
        @SerializedName("title")
        val title: String?,
        @SerializedName("normalisedTitle")
        val normalisedTitle: String?,
        @SerializedName("employer")
        val employer: Named?,
        @SerializedName("advertiser")
        val advertiser: Named?,
        @SerializedName("location")
        val location: Location?,
        @SerializedName("abstract")
        val abstract: String?,
        @SerializedName("content")
        val content: String?,
        @SerializedName("formattedSalary")
        val formattedSalary: String?,
        @SerializedName("listedDate")
        val listedDate: String?,
        @SerializedName("isDirectPosting")
        val isDirectPosting: Boolean?,
        @SerializedName("isQuickApply")
        val isQuickApply: Boolean?,
        @SerializedName("isExpired")
        val isExpired: Boolean?,
        @SerializedName("workTypes")
        val workTypes: List<Named>?,
        @SerializedName("promptBadge")
        val promptBadge: String?,
    )

    data class Named(
        @SerializedName("name")
        val name: String?,
    )

    data class Location(
        @SerializedName("name")
        val name: String?,
        @SerializedName("countryCode")
        val countryCode: String?,
    )

    data class Links(
        @SerializedName("share")
        val share: String?,
        @SerializedName("external")
        val external: String?,
        @SerializedName("quickApply")
        val quickApply: String?,
    )

    data class Meta(
        @SerializedName("relatedSearches")
        val relatedSearches: List<RelatedSearch>?,
        @SerializedName("userParam")
        val userParam: UserParam?,
    )

    data class RelatedSearch(
        @SerializedName("keywords")
        val keywords: String?,
        @SerializedName("location")
        val location: String?,
    )

    data class UserParam(
        @SerializedName("isSaved")
        val isSaved: Boolean,
        @SerializedName("isApplied")
        val isApplied: Boolean,
    )
}
