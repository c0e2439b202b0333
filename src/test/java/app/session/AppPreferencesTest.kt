/*
 * Checks that AppPreferences keeps the user and site across instances on the same context and
 * exposes the user id through a static call. Before anything is written there is no user and the
 * default country applies. After writing, a new instance reads the same session, country and
 * device id. Clearing the user info cache removes the session for later instances.
 */
package app.session

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun userAndSiteSurviveANewInstanceAndReachTheStaticForm() {
        val preferences = AppPreferences(context)
        assertNull(AppPreferences.currentUserId())
        assertEquals(Country.defaultCountry, preferences.getCountry())

        preferences.setUserInfo(UserInfo(userId = "user-1", accessToken = "a", refreshToken = "r"))
        // `setSiteId` returns true when it stores a new site and false when the site is already
        // "au".
        assertTrue(preferences.setSiteId("au"))
        assertFalse(preferences.setSiteId("au"))

        val reopened = AppPreferences(context)
        assertEquals("user-1", reopened.getSavedSession()?.userId)
        assertEquals(Country.AU, reopened.getCountry())
        // The static form sees the user id written through the instance.
        assertEquals("user-1", AppPreferences.currentUserId())
        // The device id is the same from both instances.
        assertEquals(preferences.getDeviceId(), reopened.getDeviceId())

        reopened.getUserInfoPreference().clearCache()
        assertNull(AppPreferences(context).getSavedSession())
    }
}
