package com.dorvodex.android.ng.network.models

import com.google.gson.annotations.SerializedName

/**
 * A JSON:API resource object: its id, type and attributes.
 */
data class Datum<T>(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("attributes")
    val attributes: T,
)
