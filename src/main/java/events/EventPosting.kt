/*
 * Post an event to a screen's bus by name and return the event for chaining.
 */
package events

import navigation.Destination

fun Event.postToScreen(receiver: ScreenName): Event {
    EventBus.post(receiver, this)
    return this
}

fun Event.postToDestination(destination: Destination): Event {
    EventBus.post(ScreenName(destination), this)
    return this
}
