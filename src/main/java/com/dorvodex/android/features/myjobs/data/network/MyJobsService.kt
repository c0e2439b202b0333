package com.dorvodex.android.features.myjobs.data.network

import com.dorvodex.android.features.search.data.network.JobAttributes
import com.dorvodex.android.ng.network.models.Datum
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The signed-in user's saved jobs and applications.
 */
interface MyJobsService {

    /**
     * Saving uses PUT on the job's own path, so saving twice leaves one saved job. Retrofit leaves
     * out a null searchId.
     */
    @PUT("users/{userId}/saved_jobs/{jobId}")
    suspend fun saveJob(
        @Path("userId") userId: String,
        @Path("jobId") jobId: String,
        @Query("siteId") siteId: String,
        @Query("searchId") searchId: String?,
    ): Response<Unit>

    /**
     * Returns Response rather than throwing on an error status, so callers must check
     * isSuccessful.
     */
    @DELETE("users/{userId}/saved_jobs/{jobId}")
    suspend fun deleteSavedJob(
        @Path("userId") userId: String,
        @Path("jobId") jobId: String,
        @Query("siteId") siteId: String,
    ): Response<Unit>

    /** The saved jobs of the site, the latest saved first. */
    @GET("users/{userId}/saved_jobs")
    suspend fun getSavedJobs(
        @Path("userId") userId: String,
        @Query("siteId") siteId: String,
    ): JobListResponse

    /**
     * The newest jobs of the site that the user has not applied for, of the roles in their profile,
     * [limit] to a page; [page] counts from 1.
     */
    @GET("users/{userId}/matching_jobs")
    suspend fun getMatchingJobs(
        @Path("userId") userId: String,
        @Query("siteId") siteId: String,
        @Query("limit") limit: Int,
        @Query("page") page: Int = 1,
    ): JobListResponse

    /** Applies for a job with the user's profile; refused for an unknown job or without a profile. */
    @POST("users/{userId}/applications")
    suspend fun submitApplication(
        @Path("userId") userId: String,
        @Body body: ApplicationRequest,
    ): ApplicationsResponse

    /** The applications made on the site, the latest first. */
    @GET("users/{userId}/applications")
    suspend fun getApplications(
        @Path("userId") userId: String,
        @Query("siteId") siteId: String,
    ): ApplicationsResponse

    /** The same applications through the app's gateway (BFF), for the version-2 applied list. */
    @GET("bff/v2/users/{userId}/applications")
    suspend fun getApplicationsV2(
        @Path("userId") userId: String,
        @Query("siteId") siteId: String,
    ): ApplicationsResponse
}

/** Jobs as the search results give them. */
data class JobListResponse(
    @SerializedName("data")
    val data: List<Datum<JobAttributes>>,
)

/**
 * Field names in the JSON body follow the SerializedName values, not the Kotlin names.
 */
data class ApplicationRequest(
    @SerializedName("jobId")
    val jobId: String,
    @SerializedName("siteId")
    val siteId: String,
    @SerializedName("sourcePage")
    val sourcePage: String,
    @SerializedName("screen")
    val screen: String,
)

/** Applications by job id; a submit answers with the one application it stored. */
data class ApplicationsResponse(
    @SerializedName("data")
    val data: List<Datum<ApplicationAttributes>>,
)

/**
 * status and both timestamps stay strings here; they are not parsed.
 */
data class ApplicationAttributes(
    @SerializedName("status")
    val status: String,
    @SerializedName("createdAt")
    val createdAt: String,
    @SerializedName("updatedAt")
    val updatedAt: String,
    @SerializedName("job")
    val job: JobAttributes,
    // The video answer's stage; null when the employer asked for none
    @SerializedName("stage")
    val stage: String?,
    // The employer asks the applicant for a video answer
    @SerializedName("actionRequired")
    val actionRequired: Boolean?,
)
