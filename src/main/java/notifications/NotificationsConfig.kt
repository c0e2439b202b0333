/*
 * Bundles the site, device and user IDs, the push token, the per-category notification toggles and
 * the push permission flag.
 */
package notifications

data class NotificationsConfig(
    val siteId: String,
    val deviceId: String,
    val userId: String,
    val pushToken: String,
    val savedSearchesEnabled: Boolean,
    val freshJobEnabled: Boolean,
    val matchedJobEnabled: Boolean,
    val isPNPermissionGranted: Boolean
)
