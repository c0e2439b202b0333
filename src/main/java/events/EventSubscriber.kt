package events

import Ji.b_2

/**
 * Iterating the subscriber walks its subscription list, which ActionEventSubscriber adds to.
 */
data class EventSubscriber(
    val eventBus: EventBus,
    val subscriptions: MutableList<b_2> = mutableListOf()
) : Iterable<b_2> by subscriptions
