/*
 * Plain JUnit tests of the event bus. The first test posts events to a screen name before any bus
 * is registered and removes one of them from the pending queue. It then registers a bus with two
 * subscriptions and checks three things: the remaining pending event and a live one are delivered,
 * a keyed subscriber takes only its own action, and an event posted after unregister goes back to
 * pending. The second test checks that an EventSource delivers only to the publisher it holds
 * last.
 */
package events

import org.junit.Assert.assertEquals
import org.junit.Test

class EventBusTest {
    private data class Ping(val n: Int) : Event
    private data class Keyed(override val action: String) : ActionEvent

    @Test
    fun eventsPostedBeforeRegistrationWaitAndReachSubscribersOnce() {
        val name = ScreenName("EventBusTest")
        Ping(1).postToScreen(name)
        Ping(2).postToScreen(name)
        // Removes Ping(1) from what is pending for this name, so only Ping(2) is left to be
        // delivered on registration.
        EventBus.removeMatchingPending(name) { it == Ping(1) }

        val bus = EventBus(name)
        val pings = mutableListOf<Ping>()
        val keyed = mutableListOf<String>()
        val subscriber = EventSubscriber(bus)
            .subscribeTo(Ping::class.java) { pings.add(it) }
            .ofEvents<Keyed>()
            .consumeWith("b") { keyed.add((it as Keyed).action) }
        // Registering delivers Ping(2), which was pending from before the bus existed.
        bus.register()
        Ping(3).postToScreen(name)
        bus.publish(Keyed("a"))
        bus.publish(Keyed("b"))
        bus.unregister()
        Ping(4).postToScreen(name)

        // Ping(1) was removed, Ping(2) came from the pending queue, Ping(3) was live, and Ping(4)
        // arrived after unregister.
        assertEquals(listOf(Ping(2), Ping(3)), pings)
        assertEquals(listOf("b"), keyed)
        assertEquals(2, subscriber.count())
        // With includeDefault false, only events for this name are taken. Ping(4), posted after
        // unregister, is the one left.
        assertEquals(listOf(Ping(4)), EventBus.consumePending(name, includeDefault = false))
    }

    @Test
    fun sourceReachesOnlyItsCurrentConnection() {
        val source = EventSource()
        val first = mutableListOf<Event>()
        val second = mutableListOf<Event>()
        val old = source.connect(object : EventPublisher { override fun publish(event: Event) { first.add(event) } })
        source.subscribe(object : EventPublisher { override fun publish(event: Event) { second.add(event) } })
        // The first publisher's handle is disposed after subscribe has set the second. The publish
        // that follows must reach only the second.
        old.dispose()
        source.publish(Ping(1))

        assertEquals(emptyList<Event>(), first)
        assertEquals(listOf<Event>(Ping(1)), second)
    }
}
