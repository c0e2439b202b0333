package app.session2

import app.features.FeatureManager
import app.jobs.CountryStore
import com.dorvodex.android.ng.domain.Country

/**
 * App-level country policy. Always returns Vietnam as the single country.
 */
class CountryPreferences(
    private val featureManager: FeatureManager
) : CountryStore {

    /**
     * Ignores the lock flag and feature state; the list is always exactly Vietnam.
     */
    override val countries: List<Country>
        get() = listOf(Country.VN)

    override fun setCountryLocked(locked: Boolean) {
        countryLocked = locked
    }

    private var countryLocked = false
}
