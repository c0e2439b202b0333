/*
 * Serializable session record holding the user id and tokens, plus helpers that branch on sign-in
 * state by comparing with the blank ANONYMOUS instance.
 */
package com.dorvodex.android.domain

import app.extensions.nullIfBlank
import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val userId: String,
    val accessToken: String,
    val accessTokenExpiredAt: Long = 0,
    val refreshToken: String,
    val isNewUser: Boolean = false,
) {
    val trackingId by lazy { userId.nullIfBlank() }

    // True when the access token expires within the next 30 seconds, checked at each read
    val isAccessTokenExpiringSoon: Boolean
        get() = accessTokenExpiredAt - Instant.now().epochSecond < 30

    /**
     * Data class equality compares every field, so any instance with blank strings, zero expiry
     * and isNewUser false counts as anonymous.
     */
    val isAnonymous: Boolean get() = this == ANONYMOUS
    val isAuthenticated: Boolean get() = this != ANONYMOUS

    fun ifAnonymous(block: () -> UserInfo) = if (isAuthenticated) this else block()
    fun <T> ifAuthenticated(block: UserInfo.() -> T) = if (isAuthenticated) block() else null

    companion object {
        val ANONYMOUS = UserInfo(userId = "", accessToken = "", accessTokenExpiredAt = 0, refreshToken = "")
    }
}
