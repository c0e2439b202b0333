/*
 * Checks that FeatureManager, built on the app's remote config manager, answers flags from the
 * defaults the app ships with before any fetch. One flag is expected on and one off.
 */
package app.features

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureManagerTest {

    @Test
    fun flagsFollowTheShippedRemoteConfigDefaults() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
        val features = FeatureManager(app.generatedComponent().remoteConfigManager())
        // Remote Config takes the shipped defaults on the main thread once its settings are set.
        shadowOf(Looper.getMainLooper()).idle()
        // Both reads come after the looper is idled, so they see the shipped defaults and not an
        // unset config.
        assertTrue(features.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION))
        assertFalse(features.isEnabled(FeatureFlag.BFF_GATEWAY))
    }
}
