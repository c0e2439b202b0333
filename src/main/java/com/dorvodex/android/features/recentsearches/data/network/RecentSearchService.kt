package com.dorvodex.android.features.recentsearches.data.network

import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The job counts of several searches in one call.
 */
interface RecentSearchService {
    /**
     * A single POST returns the counts of all the searches, instead of one call per search.
     */
    @POST("search/batch_count")
    fun getJobCounts(@Body body: BatchJobCountRequestBody): Single<JobBatchCountResponseBody>
}
