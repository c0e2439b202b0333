/*
 * Checks Country's resource ids, its code lookup and the market switch made by Country.init. That
 * switch is global state, so the After method calls init() with no arguments to keep a test that
 * switches markets from affecting the others.
 */
package com.dorvodex.android.ng.domain

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryTest {

    @After
    fun resetMarkets() = Country.init()

    @Test
    fun countryNamesAndFlagsResolveThroughTheirPinnedIds() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Indonesia", context.getString(Country.ID.nameRes))
        // Compares the pinned id with the one Android resolves by name, so a renamed or removed
        // drawable fails here.
        assertEquals(Country.ID.iconRes, context.resources.getIdentifier("flag_id", "drawable", context.packageName))
        // VN resolves to the default flag drawable.
        assertEquals(Country.VN.iconRes, context.resources.getIdentifier("flag_default", "drawable", context.packageName))
    }

    @Test
    fun codeLookupTreatsUkAsGbAndIgnoresCase() {
        assertEquals(Country.GB, Country.forCountryCode("UK"))
        assertEquals(Country.SG, Country.forCountryCode("Sg"))
        // An empty code matches no country.
        assertNull(Country.forCountryCode(""))
    }

    @Test
    fun directMarketOnlyPrefixesSiteIdsAndSwitchesDomains() {
        // After init("sg", true), SG is the default, its site id gains the jse- prefix, and lookup
        // by site id ignores case.
        Country.init("sg", true)
        assertEquals(Country.SG, Country.defaultCountry)
        assertEquals("jse-sg", Country.SG.siteId)
        assertEquals(Country.SG, Country.forSiteId("JSE-SG"))
        assertEquals("https://sg.jobsboard.example/privacy", Country.SG.privacyPolicyUrl)
        // init() with no arguments undoes both the prefix and the domain switch.
        Country.init()
        assertEquals("sg", Country.SG.siteId)
        assertEquals("https://sg.jobsearch.example/privacy", Country.SG.privacyPolicyUrl)
    }
}
