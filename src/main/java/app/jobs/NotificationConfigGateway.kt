package app.jobs

/**
 * When to ask for the notification permission again, and whether it is granted.
 */
interface NotificationConfigGateway {
    fun getRequestIntervals(): List<Int>

    fun checkPermission(permission: String): Int
}
