package com.dorvodex.android.ng.network.models

import com.google.gson.annotations.SerializedName

/**
 * A JSON:API resource object without an id: its type and attributes.
 */
data class DatumNoId<T>(
    @SerializedName("type")
    val type: String,
    @SerializedName("attributes")
    val attributes: T,
)
