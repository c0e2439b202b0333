/*
 * Outcome of a lookup: an address with its fix, or Unavailable.
 */
package app.location

import android.location.Location

sealed class LocationLookupResult {
    class Found(
        val address: String,
        val location: Location,
    ) : LocationLookupResult()

    object Unavailable : LocationLookupResult()
}
