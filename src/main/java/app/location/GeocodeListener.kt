package app.location

import android.location.Address
import android.location.Geocoder
import android.location.Location
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * Resumes the geocoding coroutine with the first address, formatted.
 */
internal class GeocodeListener(
    private val continuation: Continuation<String>,
    private val addressFormatter: (Address) -> String,
    private val location: Location,
) : Geocoder.GeocodeListener {
    /**
     * An empty list, or an address the formatter rejects, resumes the coroutine with the failure
     * instead of throwing on the geocoder's callback thread.
     */
    override fun onGeocode(addresses: MutableList<Address>) {
        addresses.takeUnless { it.isEmpty() }?.run {
            continuation.resumeWith(
                runCatching { addressFormatter(first()) }
            )
        } ?: continuation.resumeWithException(LocationFinder.ReverseGeocodingException(location))
    }

    // A geocoder error (no network, no service) fails the lookup instead of leaving it waiting.
    override fun onError(errorMessage: String?) {
        continuation.resumeWithException(LocationFinder.ReverseGeocodingException(location))
    }
}
