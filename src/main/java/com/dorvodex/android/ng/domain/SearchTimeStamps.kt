package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import java.time.Instant

/**
 * The times a search result reports: jobs listed after [newSince] count as new, and [lastAccess]
 * is when the search was last run.
 */
@Serializable
@Parcelize
data class SearchTimeStamps(
    @Serializable(with = InstantSerializer::class)
    val newSince: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    val lastAccess: Instant? = null
) : Parcelable
