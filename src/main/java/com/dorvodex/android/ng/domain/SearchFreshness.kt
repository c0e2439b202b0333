package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Whether a search shows all jobs or only those new since the search's time stamps.
 */
@Serializable
sealed class SearchFreshness : Parcelable {

    @Serializable
    @Parcelize
    data object AllJobs : SearchFreshness()

    @Serializable
    @Parcelize
    data class NewJobs(
        val timeStamps: SearchTimeStamps? = null
    ) : SearchFreshness()
}
