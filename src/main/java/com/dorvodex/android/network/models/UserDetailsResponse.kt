package com.dorvodex.android.network.models

import com.dorvodex.android.ng.network.models.Datum
import com.google.gson.annotations.SerializedName

data class UserDetailsResponse(
    @SerializedName("data")
    val data: Datum<UserAttributes>,
)

data class UserAttributes(
    @SerializedName("email")
    val email: String?,
)
