package com.dorvodex.android.features.recentsearches.data.network

import com.dorvodex.android.ng.network.models.DatumNoId

import hc.c_2

/**
 * Response envelope whose data holds the per-query job counts.
 */
data class JobBatchCountResponseBody(
    @c_2("data")
    var data: DatumNoId<JobBatchCountAttributes>
)
