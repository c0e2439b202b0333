package com.dorvodex.android.features.recentsearches.data.network

import com.dorvodex.android.features.search.data.network.Query

import hc.c_2

/**
 * Request attributes carrying every query whose job count is fetched in one batch call.
 */
data class BatchJobCountRequestAttributes(
    @c_2("queries")
    val queries: List<Query>,
)
