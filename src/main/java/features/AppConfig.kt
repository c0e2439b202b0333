package features

import app.features.FeatureFlag
import app.features.FeatureManager
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Settings of the job cards that the remote config gives.
 */
class AppConfig @Inject constructor(private val featureManager: FeatureManager) {
    /** Featured jobs then show no "Featured" badge. */
    val isFeatureBadgeDisabled: Boolean
        get() = runBlocking { featureManager.isEnabled(FeatureFlag.FEATURE_BADGE_DISABLED) }
}
