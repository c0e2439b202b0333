package currentlocation

import android.location.Location

/** The device's location, when it could be had. */
sealed class CurrentLocationResult {
    data class Found(val location: Location) : CurrentLocationResult()

    /**
     * Carries no reason for the missing location.
     */
    data object Unavailable : CurrentLocationResult()
}
