package com.dorvodex.android.ng.domain

import com.dorvodex.android.features.common.domain.model.SearchParams
import java.time.Instant

/**
 * A job with what its detail page shows besides it.
 */
data class JobDetail(
    val job: Job,
    val relatedSearches: List<SearchParams> = emptyList(),
    // When the stored detail stops being current
    val expiresAt: Instant? = null,
)
