package geocoding

/** The address found at a point: [label] in full, [address] as the form shows it. */
sealed class ReverseGeocodingResult {
    /**
     * Only label and address are always present; each address part may be null.
     */
    data class Success(
        val label: String,
        val address: String,
        val street: String?,
        val suburb: String?,
        val state: String?,
        val postcode: String?,
        val country: String?,
        val countryCode: String?,
    ) : ReverseGeocodingResult()

    /**
     * Keeps the cause so the caller can decide what to show.
     */
    data class Failure(val cause: Throwable) : ReverseGeocodingResult()
}
