package events

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Iterating the subscriber walks its subscription list, which ActionEventSubscriber adds to.
 */
data class EventSubscriber(
    val eventBus: EventBus,
    val subscriptions: MutableList<Disposable> = mutableListOf()
) : Iterable<Disposable> by subscriptions {

    /**
     * Hands every event of the given type on the bus to the consumer.
     */
    fun <T : Event> subscribeTo(type: Class<T>, consumer: (T) -> Unit): EventSubscriber {
        subscriptions.add(eventBus.allEvents.ofType(type).subscribe { consumer(it) })
        return this
    }

    inline fun <reified T : Event> subscribe(noinline consumer: (T) -> Unit) = subscribeTo(T::class.java, consumer)

    inline fun <reified T : Event> withConsumer(noinline consumer: (T) -> Unit) = subscribeTo(T::class.java, consumer)

    /**
     * The actions among the events of the given type, to be consumed by key.
     */
    inline fun <reified T : Event> ofEvents() =
        ActionEventSubscriber(this, eventBus.allEvents.ofType(T::class.java).ofType(Action::class.java))
}
