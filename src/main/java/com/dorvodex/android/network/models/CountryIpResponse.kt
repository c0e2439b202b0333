package com.dorvodex.android.network.models

import com.dorvodex.android.ng.network.models.DatumNoId
import com.google.gson.annotations.SerializedName

/**
 * The country the request comes from, and whether GDPR consent is required there.
 */
data class CountryIpResponse(
    @SerializedName("data")
    val data: DatumNoId<CountryIpAttributes?>,
)

data class CountryIpAttributes(
    @SerializedName("country")
    val country: String?,
    @SerializedName("isGdprConsentRequired")
    val isGdprConsentRequired: Boolean?,
)
