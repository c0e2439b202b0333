/*
 * Checks that a country change only sticks once Remote Config can be fetched. With the active
 * network removed, tapping Vietnam shows the error snackbar. The stored country, the analytics
 * site_id property, the check mark and the open screen all stay on Singapore. With the network
 * restored, the same tap stores Vietnam, updates the property, checks the row and finishes with
 * RESULT_OK and the new site id.
 */
package com.dorvodex.android.features.countryselector.presentation

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.R
import com.dorvodex.android.features.countryselector.presentation.view.CountrySelectorViewState.DisplayCountryList
import com.dorvodex.android.ng.domain.Country
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Screens
import org.junit.Rule

@RunWith(RobolectricTestRunner::class)
class CountrySelectorTest {
    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
    private val preferences = app.generatedComponent().appPreferences()

    @Test
    fun aCountryChangeIsRolledBackWhenRemoteConfigCannotBeFetchedAndKeptWhenItCan() {
        // Starts from Singapore so that choosing Vietnam is a change.
        preferences.setSiteId(Country.SG.siteId)
        val screen = screens.open(CountrySelectorActivity::class.java)
        // Remote Config fetches through the network of the Firebase app's context.
        val manager = FirebaseApp.getInstance().applicationContext.getSystemService(ConnectivityManager::class.java)
        // Kept so the network can be restored later; a null active network makes the device look
        // offline.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        val activity = screen.get()
        val selector = ViewModelProvider(activity)[CountrySelectorViewModel::class.java]
        // Read again after each tap because the list's state is replaced; single throws unless
        // exactly one row has Vietnam's site id.
        fun vietnam() = (selector.getViewState() as DisplayCountryList).items.single { it.siteId == Country.VN.siteId }
        fun siteIdProperty() = FirebaseAnalytics.getInstance(app).userProperties()["site_id"]
        assertFalse(vietnam().checked)

        vietnam().onClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.common_error_title, selector.getSnackBarMessage()?.messageResId)
        assertEquals(Country.SG, preferences.getCountry())
        assertEquals(Country.SG.siteId, siteIdProperty())
        assertFalse(vietnam().checked)
        assertFalse(activity.isFinishing)

        shadowOf(manager).setActiveNetworkInfo(network)
        vietnam().onClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Country.VN, preferences.getCountry())
        assertEquals(Country.VN.siteId, siteIdProperty())
        assertTrue(vietnam().checked)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(Country.VN.siteId, shadowOf(activity).resultIntent.getStringExtra("RESULT_ARG_UPDATED_SITE_ID"))
        // The activity is taken down through its lifecycle before the Compose state is flushed.
        screen.pause().stop().destroy()
        // The state changes made outside composition reach Compose before the next test.
        Snapshot.sendApplyNotifications()
        // Advances the main looper 100 ms so that work queued by those notifications runs inside
        // this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
