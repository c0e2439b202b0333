package com.dorvodex.android.features.auth.network.models

import hc.c_2

/**
 * Each field is bound to the snake_case JSON key named in its annotation. expiry holds the raw
 * expires_in value.
 */
data class AccessTokenResponseBody(
    @c_2("resource_owner_id")
    val userId: String,
    @c_2("token_type")
    val tokenType: String,
    @c_2("access_token")
    val accessToken: String,
    @c_2("expires_in")
    val expiry: Long,
    @c_2("refresh_token")
    val refreshToken: String,
    @c_2("new_user")
    val isNewUser: Boolean,
)
