package app.features

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureManagerTest {

    @Test
    fun flagsFollowTheShippedRemoteConfigDefaults() = runBlocking {
        val features = FeatureManager(ApplicationProvider.getApplicationContext())
        assertTrue(features.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION))
        assertFalse(features.isEnabled(FeatureFlag.BFF_GATEWAY))
    }
}
