package events

/**
 * Anything posted on an [EventBus] or published by an [EventSource].
 */
interface Event
