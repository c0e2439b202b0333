/*
 * A place lookup's outcome: the full address and position with nullable address parts, or that
 * nothing was found.
 */
package model

import geo.Coordinates

sealed class PlaceDetailResult {
    data class Success(
        val address: String,
        val position: Coordinates,
        val street: String?,
        val suburb: String?,
        val state: String?,
        val postcode: String?,
        val country: String?,
        val countryCode: String?,
    ) : PlaceDetailResult()

    data object NotFound : PlaceDetailResult()
}
