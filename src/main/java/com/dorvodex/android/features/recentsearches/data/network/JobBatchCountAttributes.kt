/*
 * Gson model of a batch count response, holding one job count for each keywords-and-location pair
 * the server returns.
 */
package com.dorvodex.android.features.recentsearches.data.network

import com.google.gson.annotations.SerializedName

data class JobBatchCountAttributes(
    @SerializedName("counts")
    val counts: List<JobCount>,
) {
    data class JobCount(
        @SerializedName("keywords")
        val keywords: String,
        @SerializedName("location")
        val location: String,
        @SerializedName("count")
        val count: Int,
    )
}
