/*
 * Sets up Firebase Remote Config at construction and offers several ways to fetch and activate
 * values. The init chain applies a 12-hour minimum fetch interval, then registers this object for
 * real-time updates and loads the XML defaults, and onUpdate activates each pushed update. The
 * suspending fetch methods set the activated flag only when their tasks finish without throwing,
 * while getRemoteConfig starts a background fetch on each call and returns at once.
 */
package app.session

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.dorvodex.android.R
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * Receives Remote Config update callbacks as a ConfigUpdateListener; onUpdate activates each pushed
 * update and onError logs listener errors.
 */
class RemoteConfigManager(
    private val remoteConfig: FirebaseRemoteConfig,
    private val firebaseInstallations: com.google.firebase.installations.FirebaseInstallationsApi
) : ConfigUpdateListener {

    /**
     * Plain field with no synchronization; only the two suspend functions set it, and nothing
     * resets it to false.
     */
    private var activated = false

    init {
        configure()
    }

    private fun configure() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            // Only fetch remote config once per 12 hours
            .setMinimumFetchIntervalInSeconds(12 * 60 * 60)
            .build()

        // The first failure listener covers only the settings task; the second, attached to the
        // onSuccessTask result, sees a failure from either the settings step or the defaults step.
        remoteConfig.setConfigSettingsAsync(configSettings)
            .addOnFailureListener { exception ->
                Timber.d(
                    exception,
                    "Failed to set Firebase Remote Config settings"
                )
            }
            .onSuccessTask {
                remoteConfig.addOnConfigUpdateListener(this)
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            }
            .addOnFailureListener { exception ->
                Timber.d(
                    exception,
                    "Failed to set Firebase Remote Config defaults async"
                )
            }
    }

    override fun onUpdate(configUpdate: ConfigUpdate) {
        remoteConfig
            .activate()
            .addOnFailureListener { exception ->
                Timber.d(exception, "Failed to activate Firebase Remote Config after update")
            }
    }

    override fun onError(error: FirebaseRemoteConfigException) {
        Timber.d(error, "Exception in Firebase Remote Config update listener")
    }

    private fun fetchAndActivateConfig() {
        remoteConfig.fetchAndActivate().addOnFailureListener { exception ->
            Timber.d(exception, "Failed to fetch and activate Firebase Remote Config")
        }
    }

    // Suspends until fetch and activate complete, then marks the config as activated
    suspend fun awaitFetchAndActivate() {
        // If the awaited task fails, activated stays false.
        remoteConfig.fetchAndActivate().await()
        activated = true
    }

    suspend fun fetchThenActivate() {
        // A zero minimum interval fetches from the server regardless of the 12-hour setting.
        remoteConfig.fetch(0).await()
        remoteConfig.activate().await()
        activated = true
    }

    fun getRemoteConfig(): FirebaseRemoteConfig {
        // Does not wait: callers get the currently active values while the fetch runs.
        fetchAndActivateConfig()
        return remoteConfig
    }

    fun isActivated(): Boolean {
        return activated
    }
}
