package app.country

import com.dorvodex.android.ng.domain.Country

/**
 * The country found for the device's IP address: Changed when it differs from the current site,
 * with whether that country requires GDPR consent.
 */
sealed class CountryResult {
    /**
     * requiresConsent refers to the found country, not to the current site.
     */
    data class Changed(val country: Country, val requiresConsent: Boolean) : CountryResult()
    /**
     * Carries nothing, so one shared instance serves.
     */
    object Unchanged : CountryResult()
}
