/*
 * Gson maps the server's snake_case token response onto these fields, so resource_owner_id becomes
 * userId and expires_in becomes expiry.
 */
package com.dorvodex.android.features.auth.network.models

import com.google.gson.annotations.SerializedName

data class AccessTokenResponseBody(
    @SerializedName("resource_owner_id")
    val userId: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiry: Long,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("new_user")
    val isNewUser: Boolean,
)
