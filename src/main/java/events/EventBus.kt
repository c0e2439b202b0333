/*
 * Routes events to per-screen buses kept in a shared registry, and buffers events for screens that
 * have no registered bus. post looks the name up in activeBuses and either publishes straight onto
 * that bus's subject or appends the event to the pending list. register adds the bus and then
 * drains its pending events, plus those queued for the default name unless includeDefaultEvents is
 * false. unregister only drops the registry entry, so later posts queue again.
 */
package events

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import kotlin.reflect.KClass
import timber.log.Timber

class EventBus(val name: ScreenName, val allEvents: Subject<Event> = PublishSubject.create(), private val includeDefaultEvents: Boolean = true) : EventPublisher {

    constructor(klass: KClass<*>, allEvents: Subject<Event> = PublishSubject.create(), includeDefaultEvents: Boolean = true)
        : this(ScreenName(klass), allEvents, includeDefaultEvents)

    companion object {
        private val activeBuses: MutableMap<ScreenName, EventBus> = mutableMapOf()
        private val pendingEventsByName: MutableMap<ScreenName, MutableList<Event>> = mutableMapOf()

        private fun findBus(screenName: ScreenName) = activeBuses[screenName]

        private fun pendingFor(screenName: ScreenName): MutableList<Event> = pendingEventsByName.getOrPut(screenName) { mutableListOf() }

        fun removeMatchingPending(screenName: ScreenName, criteria: (Event) -> Boolean) {
            // Default-name events are filtered too, since any bus that includes default events
            // receives them when it registers.
            pendingEventsByName[ScreenName.default]?.apply { removeAll(criteria) }
            pendingEventsByName[screenName]?.apply { removeAll(criteria) }
        }

        fun addPending(receiver: ScreenName, event: Event) {
            Timber.tag("EVENT-BUS:${receiver.textName}").i("Register pending event: $event")
            pendingFor(receiver).add(event)
        }

        fun post(name: ScreenName, event: Event) {
            val existingBus = findBus(name)
            if (existingBus != null) {
                existingBus.publish(event)
            } else {
                addPending(name, event)
            }
        }

        fun consumePending(name: ScreenName, includeDefault: Boolean): List<Event> {
            val collector = mutableListOf<Event>()
            if (includeDefault) {
                // remove both takes and clears each list, so pending events are delivered once.
                // Default events come first, then the screen's own.
                val pendingDefaults = pendingEventsByName.remove(ScreenName.default)
                if (pendingDefaults != null) {
                    collector.addAll(pendingDefaults)
                }
            }

            val pendingForName = pendingEventsByName.remove(name)
            if (pendingForName != null) {
                collector.addAll(pendingForName)
            }

            Timber.tag("EVENT-BUS:${name.textName}").i("Consuming pending %d events", collector.size)
            return collector
        }
    }

    override fun publish(event: Event) {
        Timber.tag("EVENT-BUS:${name.textName}").i("Publish event: $event")
        allEvents.onNext(event)
    }

    fun register() {
        // A bus registered under a name already in use replaces the earlier one for later posts.
        activeBuses[name] = this

        deliverPending()
    }

    fun deliverPending() {
        consumePending(name, includeDefaultEvents).forEach(this::publish)
    }

    fun unregister() {
        activeBuses.remove(name)
    }
}
