/*
 * Declares Retrofit suspend GET calls for suggestions on a typed term and for a site's popular
 * keywords. The response classes mirror the nested JSON shape, where the useful lists sit under
 * data, then attributes.
 */
package autocomplete

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The API's search suggestions for a site.
 */
interface AutocompleteService {

    /** [type] is an [com.dorvodex.android.ng.domain.AutocompleteSuggestion.Type]'s apiUrlPath. */
    @GET("autocomplete/{type}")
    suspend fun getSuggestions(
        @Path("type") type: String,
        @Query("siteId") siteId: String,
        @Query("term") term: String,
        @Query("count") count: Int,
    ): AutocompleteResponse

    /**
     * Takes only the site id, with no term or count; the keywords list comes back under
     * data.attributes.
     */
    @GET("keywords/popular")
    suspend fun getPopularKeywords(@Query("siteId") siteId: String): PopularKeywordsResponse
}

/**
 * Callers reach the suggestions through data.attributes.candidates.
 */
data class AutocompleteResponse(val data: Data) {
    data class Data(val attributes: Attributes)

    data class Attributes(val term: String, val candidates: List<String>)
}

data class PopularKeywordsResponse(val data: Data) {
    data class Data(val attributes: Attributes)

    data class Attributes(val keywords: List<String>)
}
