package app.session

import Yb.b_2
import Yb.c_2
import Yb.m_2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.dorvodex.android.R
import logging.ClipboardHelper

/**
 * Receives Remote Config update callbacks through c_2; a() activates each pushed update and b()
 * logs listener errors.
 */
class RemoteConfigManager(
    private val remoteConfig: FirebaseRemoteConfig,
    private val firebaseInstallations: com.google.firebase.installations.c_2
) : c_2 {

    private var activated = false

    init {
        configure()
    }

    private fun configure() {
        val configSettings = m_2.b_2()
            // Only fetch remote config once per 12 hours
            .e(12 * 60 * 60)
            .c()

        remoteConfig.setConfigSettingsAsync(configSettings)
            .addOnFailureListener { exception ->
                ClipboardHelper.logger.d(
                    exception,
                    "Failed to set Firebase Remote Config settings"
                )
            }
            .k {
                // Registered only after the settings task succeeds, so updates never arrive before
                // the fetch interval is set.
                remoteConfig.addOnConfigUpdateListener(this)
                // Defaults from the bundled XML apply until a fetched config is activated; failure
                // is only logged by the next listener.
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            }
            .addOnFailureListener { exception ->
                ClipboardHelper.logger.d(
                    exception,
                    "Failed to set Firebase Remote Config defaults async"
                )
            }
    }

    /**
     * Pushed updates are fetched but not live until activate() runs; failure is logged and the
     * previous values stay active.
     */
    override fun a(configUpdate: b_2) {
        remoteConfig
            .activate()
            .addOnFailureListener { exception ->
                ClipboardHelper.logger.d(exception, "Failed to activate Firebase Remote Config after update")
            }
    }

    override fun b(error: FirebaseRemoteConfigException) {
        ClipboardHelper.logger.d(error, "Exception in Firebase Remote Config update listener")
    }

    private fun fetchAndActivateConfig() {
        remoteConfig.fetchAndActivate().addOnFailureListener { er ->
            ClipboardHelper.logger.d(er, "Failed to fetch and activate Firebase Remote Config")
        }
    }

    // Suspends until fetch and activate complete, then marks the config as activated
    suspend fun fetchAndActivate2() {
        // Tj.a awaits the task; if it throws, activated stays false.
        Tj.a(remoteConfig.fetchAndActivate())
        activated = true
    }

    suspend fun fetchThenActivate() {
        // A minimum interval of 0 forces a network fetch, ignoring the 12 hour cache window.
        Tj.a(remoteConfig.fetch(0))
        Tj.a(remoteConfig.activate())
        activated = true
    }

    fun getRemoteConfig(): FirebaseRemoteConfig {
        // Starts a background fetch that is not awaited, so the returned instance may still hold
        // the previous values.
        fetchAndActivateConfig()
        return remoteConfig
    }

    /**
     * True only after one of the suspending fetch methods has completed; the non-suspending fetch
     * never sets it.
     */
    fun isActivated(): Boolean {
        return activated
    }
}
