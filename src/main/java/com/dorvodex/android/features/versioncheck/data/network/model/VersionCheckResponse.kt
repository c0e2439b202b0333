package com.dorvodex.android.features.versioncheck.data.network.model

import com.dorvodex.android.ng.network.models.DatumNoId
import com.google.gson.annotations.SerializedName

/**
 * Whether the server still accepts this app version ("supported", "deprecated" or "unsupported").
 */
data class VersionCheckResponse(
    @SerializedName("data")
    val data: DatumNoId<VersionCheckAttributes>,
)

data class VersionCheckAttributes(
    @SerializedName("status")
    val status: String,
    @SerializedName("minimumVersion")
    val minimumVersion: String?,
)
