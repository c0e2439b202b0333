/*
 * Checks UserSessionRepository against a stub API, with real preferences and country preferences.
 * The stub is told the IP's country is sg. The test then covers the IP lookup before and after the
 * country is stored, and the country after a refresh. It also covers behaviour with and without a
 * user: the email fetch, account deletion and the user id. The `@After` method stops the server
 * and clears both system properties.
 */
package app.session2

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.country.CountryResult
import app.di3.ApiModule
import app.features.FeatureManager
import app.network.api.UserService
import app.session.AppPreferences
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.utils.Exceptions.UserNotAuthenticatedException
import dispatchers.AppDispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class UserSessionRepositoryTest {
    /**
     * Started and configured before the repository field is built, since fields initialise in
     * order.
     */
    private val server = ApiServer.start().also {
        System.setProperty("dorvodex.api.url", it.baseUrl())
        // The stub answers IP lookups with sg.
        System.setProperty("stubs.geoipCountry", "sg")
    }
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository = ApiModule().let { api ->
        UserSessionRepository(
            api.provideRetrofit(api.provideOkHttpClient(), api.provideGson()).create(UserService::class.java),
            AppDispatchers(),
            AppPreferences(context),
            CountryPreferences(FeatureManager((context as DorvodexApp).generatedComponent().remoteConfigManager())),
        )
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dorvodex.api.url")
        System.clearProperty("stubs.geoipCountry")
    }

    @Test
    fun countryFromIpSignInAndCountryPolicyGoThroughPreferencesAndTheApi() = runBlocking {
        // Nothing is stored yet, so the lookup of SG is reported as Changed.
        assertEquals(CountryResult.Changed(Country.SG, false), repository.fetchCountryFromIp())
        // Storing SG returns true.
        assertTrue(repository.updateCountry(Country.SG))
        // With SG already stored, the same lookup reports Unchanged.
        assertEquals(CountryResult.Unchanged, repository.fetchCountryFromIp())
        repository.refreshCountry()
        // After the refresh the country is VN, not the SG the IP gives.
        assertEquals(Country.VN, repository.getCountry())

        // With no user, the email fetch returns null, while deleting the account throws
        // UserNotAuthenticatedException.
        assertNull(repository.fetchUserEmail())
        assertTrue(runCatching { repository.deleteAccount() }.exceptionOrNull() is UserNotAuthenticatedException)
        repository.updateUserInfo(UserInfo(userId = "user-2", accessToken = "a", refreshToken = "r"))
        assertEquals("user-2", repository.getUserId())
        // Once user-2 is set, the email is fetched from the API.
        assertEquals("sam.lee@mail.example", repository.fetchUserEmail())
        // Passing null clears the user.
        repository.updateUserInfo(null)
        assertNull(repository.getUserId())
    }
}
