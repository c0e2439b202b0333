package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * What a search was started from.
 */
@Serializable
@Parcelize
data class SearchContext(
    val sourcePage: SourcePage
) : Parcelable
