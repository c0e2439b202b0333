package com.dorvodex.android.features.recentsearches.data.network

import hc.c_2

/**
 * Batch response attributes; each count is tied to its keywords and location.
 */
data class JobBatchCountAttributes(
    @c_2("counts")
    val counts: List<JobCount>,
) {
    data class JobCount(
        @c_2("keywords")
        val keywords: String,
        @c_2("location")
        val location: String,
        @c_2("count")
        val count: Int,
    )
}
