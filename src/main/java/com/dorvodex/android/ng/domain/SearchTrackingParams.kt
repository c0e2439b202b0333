package com.dorvodex.android.ng.domain

/**
 * What analytics need to know about a search as the API ran it.
 */
data class SearchTrackingParams(
    val searchId: String,
    val keywords: String,
    val location: String,
    val currency: String?,
    val searchSourcePage: SourcePage,
    val solMetaData: SolMetadata? = null,
)
