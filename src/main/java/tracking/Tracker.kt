package tracking

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The identity the trackers report under: the signed-in user's id, or the device id when no one is
 * signed in. Each tracker registers how it takes a new identity.
 */
object Tracker {
    /**
     * Copy-on-write, so registering while identify runs neither throws nor reaches that run.
     */
    private val trackers = CopyOnWriteArrayList<(String?) -> Unit>()

    fun register(updateUserId: (String?) -> Unit) {
        trackers += updateUserId
    }

    fun identify(userId: String?) {
        // Null is passed on as it is; each tracker decides what no user means.
        trackers.forEach { it(userId) }
    }
}
