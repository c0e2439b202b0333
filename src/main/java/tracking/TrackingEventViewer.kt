package tracking

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the latest analytics events the app sent, oldest first, for a debug view, a run or a test
 * to read.
 */
@Singleton
class TrackingEventViewer @Inject constructor() {

    data class TrackingEvent(val tag: String, val name: String, val params: Any?)

    /**
     * Guarded by synchronized on itself; never holds more than [MAX_EVENTS].
     */
    private val shown = ArrayDeque<TrackingEvent>()

    val events: List<TrackingEvent>
        get() = synchronized(shown) { shown.toList() }

    fun show(event: TrackingEvent) = synchronized(shown) {
        // When full, the oldest goes before the new one is added, so the size stays at most 200.
        if (shown.size == MAX_EVENTS) shown.removeFirst()
        shown.addLast(event)
    }

    private companion object {
        const val MAX_EVENTS = 200
    }
}
