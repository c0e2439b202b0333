package com.dorvodex.android.features.search.data.network

import com.google.gson.annotations.SerializedName

/**
 * One search whose job count is asked for: its keywords and location on a site, counting the jobs
 * listed after [newSince] (epoch seconds), or all of them when it is null.
 */
data class Query(
    @SerializedName("keywords")
    val keywords: String,
    @SerializedName("location")
    val location: String,
    @SerializedName("siteId")
    val siteId: String,
    @SerializedName("newSince")
    val newSince: Long?,
)
