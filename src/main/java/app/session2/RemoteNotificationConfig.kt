package app.session2

import android.content.Context
import app.jobs.NotificationConfigGateway
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import d2.a_2

/**
 * [NotificationConfigGateway] backed by Firebase Remote Config.
 */
class RemoteNotificationConfig(
    private val context: Context,
    private val remoteConfig: FirebaseRemoteConfig,
) : NotificationConfigGateway {

    /**
     * A blank, malformed or non-integer entry anywhere discards the whole remote value and falls
     * back to the fixed defaults.
     */
    override fun getRequestIntervals(): List<Int> {
        return try {
            remoteConfig.getString("notification_request_interval")
                .split(",")
                .map { it.trim().toInt() }
        } catch (e: Exception) {
            Lk.a_2.a.d(e, "Failed to parse notification request interval")
            listOf(2, 5, 9, 12)
        }
    }

    /**
     * Returns the integer permission-check result from a_2 unchanged.
     */
    override fun checkPermission(permission: String): Int {
        return a_2.a(context, permission)
    }

    companion object
}
