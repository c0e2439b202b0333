/*
 * Holds search parameters, their context and an optional page URL as one value that can travel as
 * a Parcelable Intent extra or be serialized.
 */
package com.dorvodex.android.features.searchresults.domain.model

import android.os.Parcelable
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.SearchContext
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class SearchInputs(
    val searchParams: SearchParams,
    val searchContext: SearchContext,
    val pageUrl: String? = null
) : Parcelable
