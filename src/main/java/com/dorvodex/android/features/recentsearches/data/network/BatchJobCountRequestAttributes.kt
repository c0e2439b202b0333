/*
 * Gson request payload listing the search queries whose job counts are requested in one batch.
 */
package com.dorvodex.android.features.recentsearches.data.network

import com.dorvodex.android.features.search.data.network.Query

import com.google.gson.annotations.SerializedName

data class BatchJobCountRequestAttributes(
    @SerializedName("queries")
    val queries: List<Query>,
)
