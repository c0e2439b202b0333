/*
 * Retrofit calls for job search: a page fetched by its criteria, a page fetched by a full URL, and
 * a job count for one query.
 */
package com.dorvodex.android.features.search.data.network

import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Job search: one page of results for the given criteria, or the page a results link points at.
 */
interface JobSearchService {

    @GET
    fun getSearchResultsDeprecated(@Url url: String): Single<JobSearchResponseBody>

    @GET("search")
    suspend fun getSearchResults(
        @Query("keywords") keywords: String?,
        @Query("location") location: String?,
        @Query("siteId") siteId: String?,
        @Query("category") category: String?,
        @Query("salaryMin") salaryMin: String?,
        @Query("distance") distance: String?,
        @Query("jobType") jobType: String?,
        @Query("workType") workType: String?,
        @Query("sort") sort: String?,
        @Query("newJobsOnly") newJobsOnly: Boolean,
        @Query("newSince") newSince: Long?,
        @Query("lastAccess") lastAccess: Long?,
        @Query("page") page: Int?,
        @Query("remoteOnly") remoteOnly: Boolean?,
        @Query("exactMatch") exactMatch: Boolean?,
        @Query("date") date: String? = null,
    ): JobSearchResponseBody

    /**
     * Unlike getSearchResults, this returns the Response, so an HTTP error arrives as a status
     * code rather than an exception.
     */
    @GET("search/count")
    suspend fun getJobCount(@Query("query") query: String): Response<JobCountResponseBody>
}
