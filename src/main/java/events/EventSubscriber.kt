package events

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Iterating the subscriber walks its subscription list, which ActionEventSubscriber adds to.
 */
data class EventSubscriber(
    val eventBus: EventBus,
    val subscriptions: MutableList<Disposable> = mutableListOf()
) : Iterable<Disposable> by subscriptions
