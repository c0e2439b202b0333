package com.dorvodex.android.ng.domain

import com.dorvodex.android.features.common.domain.model.SearchParams

/**
 * A search the user ran, with the number of jobs new since then.
 */
data class RecentSearch(
    val searchParams: SearchParams,
    val jobCount: Int = 0,
    val timeStamps: SearchTimeStamps? = null,
)
