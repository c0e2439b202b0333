/*
 * Supplies notification request intervals from Firebase Remote Config and answers permission
 * checks through ContextCompat with the given Context.
 */
package app.session2

import android.content.Context
import app.jobs.NotificationConfigGateway
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import androidx.core.content.ContextCompat
import timber.log.Timber

/**
 * [NotificationConfigGateway] backed by Firebase Remote Config.
 */
class RemoteNotificationConfig(
    private val context: Context,
    private val remoteConfig: FirebaseRemoteConfig,
) : NotificationConfigGateway {

    override fun getRequestIntervals(): List<Int> {
        return try {
            // A value such as "2, 5" is split on commas and each piece trimmed to give [2, 5]; if
            // any piece is not an integer, toInt throws and the fixed list below is returned
            // instead.
            remoteConfig.getString("notification_request_interval")
                .split(",")
                .map { it.trim().toInt() }
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse notification request interval")
            listOf(2, 5, 9, 12)
        }
    }

    /**
     * Returns the integer permission-check result from ContextCompat unchanged.
     */
    override fun checkPermission(permission: String): Int {
        return ContextCompat.checkSelfPermission(context, permission)
    }

    companion object
}
