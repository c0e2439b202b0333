/*
 * Top-level Gson response envelope whose data field carries the batch job counts.
 */
package com.dorvodex.android.features.recentsearches.data.network

import com.dorvodex.android.ng.network.models.DatumNoId

import com.google.gson.annotations.SerializedName

data class JobBatchCountResponseBody(
    @SerializedName("data")
    var data: DatumNoId<JobBatchCountAttributes>
)
