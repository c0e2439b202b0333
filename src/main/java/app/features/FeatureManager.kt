package app.features

import app.session.RemoteConfigManager

/**
 * Answers feature flags from Remote Config: the defaults shipped in res/xml/remote_config_defaults,
 * or the values a fetch activated. A flag whose key is missing, or whose value is not true, is off.
 */
class FeatureManager(private val remoteConfigManager: RemoteConfigManager) {

    /**
     * Nothing is cached here. Each call reads the config again, so a newly activated value counts
     * from the next call on.
     */
    suspend fun isEnabled(flag: FeatureFlag): Boolean {
        return remoteConfigManager.getRemoteConfig().getBoolean(flag.key)
    }
}
