package events

/**
 * Owns an [EventSource]; the screen connects it to its [EventBus] through [subscriber].
 */
interface EventBusOwner {
    val eventSource: EventSource

    /**
     * Defaults to the owned source; override to connect a different one.
     */
    fun subscriber(): EventSource = eventSource
}
