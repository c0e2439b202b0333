package locationprovider

import app.network.ApiSettings
import awslocation.LocationService
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client of the location service that finds addresses, set up once before first use. It has an
 * HTTP client of its own, so the API's credentials never reach the location service.
 */
@Singleton
class AwsLocationProvider @Inject constructor(private val gson: Gson) {
    private var service: LocationService? = null

    /**
     * Builds the client on the first call only; later calls keep it.
     */
    fun initialize() {
        if (service == null) {
            service = Retrofit.Builder()
                .baseUrl(ApiSettings.locationBaseUrl)
                .client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(LocationService::class.java)
        }
    }

    fun service(): LocationService {
        initialize()
        // Not null here, since initialize has just set it if it was missing.
        return service!!
    }
}
