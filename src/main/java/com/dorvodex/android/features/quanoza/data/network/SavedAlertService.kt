/*
 * Declares the Retrofit calls for a user's saved searches and the Gson bodies they send and
 * receive. Create and update both send a SavedAlertRequest, while reading the list returns a
 * SavedAlertResponse whose entries wrap SavedAlertAttributes in Datum. Every call is a suspend
 * function that returns a Retrofit Response, so callers check the status themselves instead of
 * getting an exception for an HTTP error.
 */
package com.dorvodex.android.features.quanoza.data.network

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import com.dorvodex.android.ng.network.models.Datum
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The signed-in user's saved searches (job alerts).
 */
interface SavedAlertService {
    /**
     * On success the body is Unit, so the created alert's id is not available from this call.
     */
    @POST("users/{userId}/alerts")
    suspend fun createAlert(@Path("userId") userId: String, @Body body: SavedAlertRequest): Response<Unit>

    /** The saved searches of the site, in the order saved. */
    @GET("users/{userId}/alerts")
    suspend fun getAlerts(@Path("userId") userId: String, @Query("siteId") siteId: String): Response<SavedAlertResponse>

    /**
     * Both ids go into the path, and the request carries no body.
     */
    @DELETE("users/{userId}/alerts/{alertId}")
    suspend fun deleteAlert(@Path("userId") userId: String, @Path("alertId") alertId: String): Response<Unit>

    /** Replaces what the alert searches for and whether it sends e-mail. */
    @PUT("users/{userId}/alerts/{alertId}")
    suspend fun updateAlert(
        @Path("userId") userId: String,
        @Path("alertId") alertId: String,
        @Body body: SavedAlertRequest,
    ): Response<Unit>
}

/**
 * Keywords and location are non-null, while salaryMin, distanceKms and workType may be null. Gson
 * by default leaves null fields out of the JSON it writes.
 */
data class SavedAlertRequest(
    @SerializedName("siteId") val siteId: String,
    @SerializedName("keywords") val keywords: String,
    @SerializedName("location") val location: String,
    @SerializedName("salaryMin") val salaryMin: Long?,
    @SerializedName("distanceKms") val distanceKms: Int?,
    @SerializedName("workType") val workType: String?,
    @SerializedName("emailEnabled") val emailEnabled: Boolean,
)

data class SavedAlertResponse(
    @SerializedName("data") val data: List<Datum<SavedAlertAttributes>>,
)

/**
 * Every field except siteId is nullable, so code that reads an alert has to supply its own value
 * for a missing keyword, location or emailEnabled.
 */
data class SavedAlertAttributes(
    @SerializedName("siteId") val siteId: String,
    @SerializedName("keywords") val keywords: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("salaryMin") val salaryMin: Long?,
    @SerializedName("distanceKms") val distanceKms: Int?,
    @SerializedName("workType") val workType: String?,
    @SerializedName("emailEnabled") val emailEnabled: Boolean?,
)
