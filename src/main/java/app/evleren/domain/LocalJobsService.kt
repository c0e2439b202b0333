package app.evleren.domain

import com.dorvodex.android.features.myjobs.data.network.JobListResponse
import com.dorvodex.android.ng.network.models.Datum
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** Local jobs: the categories of a site's jobs and the newest jobs of some of them near a place. */
interface LocalJobsService {
    @GET("local_jobs/categories")
    suspend fun getCategories(@Query("siteId") siteId: String): CategoriesResponse

    @GET("local_jobs/matches")
    suspend fun getMatches(
        @Query("siteId") siteId: String,
        @Query("location") location: String,
        @Query("categories") categories: String,
    ): JobListResponse

    /** Location suggestions for a typed term (the API's autocomplete). */
    @GET("autocomplete/{type}")
    suspend fun getSuggestions(
        @retrofit2.http.Path("type") type: String,
        @Query("siteId") siteId: String,
        @Query("term") term: String,
        @Query("count") count: Int,
    ): SuggestionsResponse

    @GET("keywords/popular")
    suspend fun getPopularKeywords(@Query("siteId") siteId: String): SuggestionsResponse
}

data class CategoriesResponse(@SerializedName("data") val data: List<Datum<CategoryAttributes>>)

data class CategoryAttributes(@SerializedName("name") val name: String, @SerializedName("count") val count: Int)

data class SuggestionsResponse(@SerializedName("data") val data: Data) {
    data class Data(@SerializedName("attributes") val attributes: Attributes)

    data class Attributes(
        @SerializedName("candidates") val candidates: List<String>?,
        @SerializedName("keywords") val keywords: List<String>?,
    )
}
