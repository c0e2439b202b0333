/*
 * Declares the single call that posts an event somewhere.
 */
package events

interface EventPublisher {
    fun publish(event: Event)
}
