package app.evleren.domain

import com.dorvodex.android.features.myjobs.data.network.JobListResponse
import com.dorvodex.android.ng.network.models.Datum
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Local jobs: the categories of a site's jobs and the newest jobs of some of them near a place.
 * Suggestions and popular keywords come from search's [autocomplete.AutocompleteService].
 */
interface LocalJobsService {
    /**
     * Categories are per site, so a change of country needs a new fetch.
     */
    @GET("local_jobs/categories")
    suspend fun getCategories(@Query("siteId") siteId: String): CategoriesResponse

    /**
     * The categories go in one query string. The location is sent as the user typed or picked it.
     */
    @GET("local_jobs/matches")
    suspend fun getMatches(
        @Query("siteId") siteId: String,
        @Query("location") location: String,
        @Query("categories") categories: String,
    ): JobListResponse
}

/**
 * Each category comes as a Datum whose attributes hold its name and job count.
 */
data class CategoriesResponse(@SerializedName("data") val data: List<Datum<CategoryAttributes>>)

data class CategoryAttributes(@SerializedName("name") val name: String, @SerializedName("count") val count: Int)
