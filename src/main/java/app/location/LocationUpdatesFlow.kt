/*
 * Bridges the fused provider's callback API into a coroutine channel for a single location update.
 * invoke registers a LocationUpdatesCallback bound to the producer scope, then suspends in
 * awaitClose until the channel closes, when the callback is unregistered. The callback either
 * sends a fix or closes the channel with an error once location becomes unavailable.
 */
package app.location

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class LocationUpdatesFlow(private val fusedClient: FusedLocationProviderClient) {

    private fun removeUpdates(
        fusedClient: FusedLocationProviderClient,
        callback: LocationUpdatesCallback,
    ) {
        fusedClient.removeLocationUpdates(callback)
    }

    internal class LocationUpdatesCallback(
        private val scope: ProducerScope<Location>,
    ) : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            if (!locationAvailability.isLocationAvailable) {
                // Closing with a cause makes the collector's first() throw
                // UnparsableLocationException instead of waiting for a fix.
                scope.close(
                    LocationFinder.UnparsableLocationException()
                )
            }
        }

        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.lastLocation?.let { location ->
                scope.trySend(location).getOrThrow()
            }
        }
    }

    // Sends location updates into the scope until the collector closes it.
    suspend operator fun invoke(scope: ProducerScope<Location>) {
        // Asks for one balanced-accuracy update that expires after TIMEOUT_MILLIS.
        val locationRequest = LocationRequest.create().apply {
            setPriority(PRIORITY_BALANCED_POWER_ACCURACY)
            setExpirationDuration(LocationFinder.TIMEOUT_MILLIS)
            setNumUpdates(NUM_UPDATES)
            setMaxWaitTime(LocationFinder.MAX_WAIT_MILLIS)
        }

        val locationCallback = LocationUpdatesCallback(scope)

        fusedClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            null,
        )

        // Runs when the collector finishes or cancels, so the provider stops calling this
        // callback.
        scope.awaitClose {
            removeUpdates(fusedClient, locationCallback)
        }
    }

    companion object {
        private const val NUM_UPDATES = 1
    }
}
