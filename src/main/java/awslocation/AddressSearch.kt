package awslocation

import geo.Coordinates
import geocoding.ReverseGeocodingResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import locationprovider.AwsLocationProvider
import model.PlaceDetailResult
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The location service's place search: suggestions for a text, a place's details, the place at a point. */
interface LocationService {
    @GET("places/suggestions")
    suspend fun suggestions(
        @Query("text") text: String,
        @Query("maxResults") maxResults: Int,
        @Query("country") country: String,
    ): SuggestionsResponse

    @GET("places/{placeId}")
    suspend fun place(@Path("placeId") placeId: String): PlaceResponse

    @GET("places/position")
    suspend fun placeAt(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): PlaceResponse
}

data class SuggestionsResponse(val results: List<PlaceSuggestion>)

/** A suggested place: its id and the text to show. */
data class PlaceSuggestion(val placeId: String, val text: String)

data class PlaceResponse(val place: Place)

data class Place(
    val label: String,
    val street: String?,
    val suburb: String?,
    val state: String?,
    val postcode: String?,
    val country: String?,
    val countryCode: String?,
    val latitude: Double,
    val longitude: Double,
)

/** Places matching a typed address in a country; a failed search suggests nothing. */
class GetAwsLocationSuggestionUseCase @Inject constructor(private val provider: AwsLocationProvider) {
    /**
     * The catch covers the upstream flow, so a failed search emits one empty list and then
     * completes.
     */
    operator fun invoke(query: String, maxResults: Int, countryCode: String): Flow<List<PlaceSuggestion>> = flow {
        emit(provider.service().suggestions(query, maxResults, countryCode).results)
    }.catch { emit(emptyList()) }
}

/** A place's full address and position; NotFound when the service does not know it or fails. */
class GetAwsPlaceDetailUseCase @Inject constructor(private val provider: AwsLocationProvider) {
    /**
     * Only HTTP and I/O errors become NotFound. Other exceptions propagate to the caller.
     */
    suspend operator fun invoke(placeId: String): PlaceDetailResult = try {
        val place = provider.service().place(placeId).place
        PlaceDetailResult.Success(
            place.label, Coordinates(place.latitude, place.longitude), place.street, place.suburb, place.state,
            place.postcode, place.country, place.countryCode,
        )
    } catch (e: HttpException) {
        PlaceDetailResult.NotFound
    } catch (e: java.io.IOException) {
        PlaceDetailResult.NotFound
    }
}

/** The address at a point; Failure when there is none near it or the service fails. */
class AwsReverseGeocodingUseCase @Inject constructor(private val provider: AwsLocationProvider) {
    suspend operator fun invoke(latitude: Double, longitude: Double): ReverseGeocodingResult = try {
        val place = provider.service().placeAt(latitude, longitude).place
        // The second field joins suburb and state, so Richmond and VIC give "Richmond, VIC", one
        // of them alone gives just that one, and neither falls back to the label.
        ReverseGeocodingResult.Success(
            place.label, listOfNotNull(place.suburb, place.state).joinToString(", ").ifEmpty { place.label },
            place.street, place.suburb, place.state, place.postcode, place.country, place.countryCode,
        )
    } catch (e: Exception) {
        // Unlike the place details, every exception here becomes a Failure that carries its cause.
        ReverseGeocodingResult.Failure(e)
    }
}
