package com.dorvodex.android.features.auth.network

import com.dorvodex.android.features.auth.network.models.AccessTokenResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The API's sign-in calls. A refused call throws retrofit2.HttpException (400 for a wrong e-mail
 * or password).
 */
interface AuthService {

    /** grantType "password" with the account's e-mail and password. */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun getAccessToken(
        @Field("grant_type") grantType: String,
        @Field("username") email: String,
        @Field("password") password: String,
    ): AccessTokenResponseBody

    /** grantType "google" or "facebook" with the token that provider gave the app. */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun getSocialAccessToken(
        @Field("grant_type") grantType: String,
        @Field("assertion") token: String,
        @Field("email") email: String?,
    ): AccessTokenResponseBody

    /**
     * Account creation answers with a token just like sign-in, so the new user is signed in right
     * away.
     */
    @FormUrlEncoded
    @POST("users")
    suspend fun createAccount(@Field("email") email: String, @Field("password") password: String): AccessTokenResponseBody

    /** Sends the account's owner a link to choose a new password. */
    @FormUrlEncoded
    @POST("passwords")
    suspend fun resetPassword(@Field("email") email: String): Response<Unit>

    /**
     * Values for the grant_type field of the oauth/token calls.
     */
    companion object {
        const val PASSWORD_GRANT = "password"
        const val GOOGLE_GRANT = "google"
        const val FACEBOOK_GRANT = "facebook"
    }
}
