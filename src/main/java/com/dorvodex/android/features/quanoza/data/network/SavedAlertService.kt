package com.dorvodex.android.features.quanoza.data.network

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The signed-in user's saved searches (job alerts).
 */
interface SavedAlertService {
    @POST("users/{userId}/alerts")
    suspend fun createAlert(@Path("userId") userId: String, @Body body: SavedAlertRequest): Response<Unit>
}

data class SavedAlertRequest(
    @SerializedName("siteId") val siteId: String,
    @SerializedName("keywords") val keywords: String,
    @SerializedName("location") val location: String,
    @SerializedName("salaryMin") val salaryMin: Long?,
    @SerializedName("distanceKms") val distanceKms: Int?,
    @SerializedName("workType") val workType: String?,
    @SerializedName("emailEnabled") val emailEnabled: Boolean,
)
