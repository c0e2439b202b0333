package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Tracking metadata the search API returns with a search or a job, passed on with analytics
 * events as it came.
 */
@Parcelize
data class SolMetadata(
    val meta: @RawValue Map<String, Any?>
) : Parcelable
