/*
 * Adds key-filtered handlers for actions on an event stream. Each resulting subscription is stored
 * in the parent subscriber's list, so iterating either object yields them.
 */
package events

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

data class ActionEventSubscriber(
    val parent: EventSubscriber,
    private val typedSource: Observable<Action>,
) : Iterable<Disposable> by parent {

    /**
     * Keys are compared with ==, so a null key matches only actions whose key is null.
     */
    private fun addSubscription(key: Any?, consumer: (Action) -> Unit): ActionEventSubscriber {
        val subscription = typedSource
            .filter { it.key == key }
            .doOnNext { consumer(it) }
            .subscribe()
        parent.subscriptions.add(subscription)
        return this
    }

    fun respondTo(key: Any?, responder: () -> Unit): ActionEventSubscriber =
        addSubscription(key) {
            responder()
        }

    fun consumeWith(key: Any?, responder: (Action) -> Unit): ActionEventSubscriber =
        addSubscription(key, responder)
}
