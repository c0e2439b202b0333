package com.dorvodex.android.features.jobdetail.data.network

import com.dorvodex.android.network.models.JobDetailResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * A job's detail, with what the user (when one is signed in) did with the job.
 */
interface JobDetailService {

    /**
     * userId is always sent; with no user signed in, the response carries no user actions.
     */
    @GET("jobs/{jobId}")
    suspend fun getJobDetail(
        @Path("jobId") jobId: String,
        @Query("userId") userId: String,
        @Query("siteId") siteId: String,
        @Query("locale") locale: String,
    ): JobDetailResponse
}
