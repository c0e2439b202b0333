/*
 * Finds the device's current place and turns it into a short address string. lookupLocation first
 * takes the fused provider's cached fix, and falls back to one fresh update through
 * LocationUpdatesFlow when that fix is missing, stale or failed. The chosen fix is then
 * reverse-geocoded, through GeocodeListener on API 33 and up or a blocking Geocoder call below
 * that, and formatted as locality plus admin area. Every failure ends as
 * LocationLookupResult.Unavailable.
 */
package app.location

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.SystemClock
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.io.IOException
import java.time.Duration
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

class LocationFinder(private val context: Context) {
    private val fusedClient = LocationServices.getFusedLocationProviderClient(context)

    init {
        checkPlayServices()
    }

    private fun checkPlayServices() {
        GoogleApiAvailability.getInstance().run {
            val availableCode = isGooglePlayServicesAvailable(context)
            if (availableCode != ConnectionResult.SUCCESS) {
                // The context must be an Activity whenever Play services are not ready, since it
                // is cast here.
                makeGooglePlayServicesAvailable(context as Activity)
            }
        }
    }

    /**
     * Never fails: a null, stale or failed lastLocation all resume with EMPTY_LOCATION, which
     * lookupLocation reads as no fix.
     */
    private suspend fun requestCurrentLocation(fusedClient: FusedLocationProviderClient): Location =
        suspendCoroutine { continuation ->
            val onSuccessListener = OnSuccessListener<Location> { location: Location? ->
                continuation.resume(
                    if (location != null && location.isRecent()) location
                    else EMPTY_LOCATION
                )
            }

            val onFailureListener = OnFailureListener {
                continuation.resume(EMPTY_LOCATION)
            }

            fusedClient.lastLocation
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener)
        }

    @Throws(IOException::class)
    private suspend fun reverseGeocode(location: Location): String =
        suspendCoroutine { continuation ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Geocoder(context).getFromLocation(
                    location.latitude,
                    location.longitude,
                    1,
                    GeocodeListener(continuation, this::formatAddress, location),
                )
            } else {
                // Below API 33 this blocks the calling thread, and a null or empty list or a
                // formatter failure throws out of suspendCoroutine to lookupLocation's catch.
                @Suppress("DEPRECATION")
                val addresses = Geocoder(context).getFromLocation(
                    location.latitude,
                    location.longitude,
                    1,
                ) ?: throw ReverseGeocodingException(location)

                continuation.resume(
                    addresses.takeUnless { it.isEmpty() }?.run { formatAddress(first()) }
                        ?: throw ReverseGeocodingException(location)
                )
            }
        }

    /**
     * first() ends on the first fix and cancels the flow, which triggers awaitClose and removes
     * the updates; a channel closed with UnparsableLocationException rethrows it here.
     */
    private suspend fun requestLocationUpdates(fusedClient: FusedLocationProviderClient): Location =
        callbackFlow<Location> { LocationUpdatesFlow(fusedClient).invoke(this) }.first()

    /**
     * Locality "Springfield" and admin area "Ohio" give "Springfield Ohio", and a null admin area
     * gives "Springfield"; with both null, SuburbParseException is thrown.
     */
    private fun formatAddress(address: Address): String = listOfNotNull(
        address.locality,
        address.adminArea,
    )
        .takeUnless { it.isEmpty() }
        ?.joinToString(" ")
        ?: throw SuburbParseException(address)

    // The placeholder location stands for a missing fix.
    private fun Location.isValid(): Boolean =
        this != EMPTY_LOCATION && provider != EMPTY_LOCATION_PROVIDER

    /**
     * On the elapsed-realtime clock, a fix 12 minutes old differs by 720,000,000,000 ns, above the
     * 600,000,000,000 ns limit, so it is not recent.
     */
    private fun Location.isRecent(): Boolean =
        SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos <= MAX_AGE_NANOS

    /**
     * Any exception from either step, including geocoding failures, yields Unavailable rather than
     * propagating; only the caller's cancellation goes on.
     */
    suspend fun lookupLocation(): LocationLookupResult =
        try {
            val lastKnownLocation = requestCurrentLocation(fusedClient)
            val newLocation = if (lastKnownLocation.isValid()) {
                lastKnownLocation
            } else {
                requestLocationUpdates(fusedClient)
            }

            LocationLookupResult.Found(
                address = reverseGeocode(newLocation),
                location = newLocation
            )
        } catch (e: CancellationException) {
            // This clause must stay ahead of the Exception clause, which would otherwise catch
            // cancellation as Unavailable.
            throw e
        } catch (e: Exception) {
            LocationLookupResult.Unavailable
        }

    private class SuburbParseException(address: Address) : RuntimeException(
        "Unable to parse suburb: ${address.latitude}, ${address.longitude}"
    )

    internal class ReverseGeocodingException(location: Location) : RuntimeException(
        "Unable to reverse-geocoding: ${location.latitude}, ${location.longitude}"
    )

    internal class UnparsableLocationException : RuntimeException(
        "No parsable location retrieved"
    )

    companion object {
        private const val EMPTY_LOCATION_PROVIDER = "EMPTY_LOCATION_PROVIDER"
        private val EMPTY_LOCATION = Location(EMPTY_LOCATION_PROVIDER)
        private val MAX_AGE_NANOS = Duration.ofMinutes(10L).toNanos()
        /**
         * 10,000 ms caps the update request; MAX_WAIT_MILLIS adds 100 for 10,100 ms.
         */
        internal val TIMEOUT_MILLIS = Duration.ofSeconds(10L).toMillis()
        internal val MAX_WAIT_MILLIS = TIMEOUT_MILLIS.plus(100)
    }
}
