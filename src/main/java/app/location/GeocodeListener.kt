package app.location

import android.location.Address
import android.location.Geocoder
import android.location.Location
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the geocoding coroutine with the first address, formatted.
 */
internal class GeocodeListener(
    private val continuation: Continuation<String>,
    private val addressFormatter: (Address) -> String,
    private val location: Location,
) : Geocoder.GeocodeListener {
    /**
     * An empty list throws on the geocoder's callback thread, so the continuation is never resumed
     * by this path.
     */
    override fun onGeocode(addresses: MutableList<Address>) {
        addresses.takeUnless { it.isEmpty() }?.run {
            continuation.resume(
                addressFormatter(first())
            )
        } ?: throw LocationFinder.ReverseGeocodingException(location)
    }
}
