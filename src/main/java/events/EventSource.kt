/*
 * Forwards published events to whichever publisher was most recently connected, and logs a warning
 * while none is. Each connect wraps the target in a Connection and makes it current, replacing any
 * earlier one.
 */
package events

import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

class EventSource : EventPublisher {

    private var publisher: EventPublisher = DisconnectedPublisher

    override fun publish(event: Event) {
        publisher.publish(event)
    }

    fun connect(publisher: EventPublisher): Disposable {
        val connection = Connection(publisher)
        this.publisher = connection
        return connection
    }

    fun subscribe(publisher: EventPublisher): Disposable = connect(publisher)

    private object DisconnectedPublisher : EventPublisher {
        override fun publish(event: Event) {
            Timber.tag("EVENT-SOURCE").w("Event is dispatched while EventSource not connected yet: $event")
        }
    }

    private inner class Connection(private val innerPublisher: EventPublisher) : Disposable, EventPublisher {
        override fun publish(event: Event) {
            innerPublisher.publish(event)
        }

        override fun dispose() {
            if (!isDisposed()) {
                publisher = DisconnectedPublisher
            }
        }

        /**
         * A connection counts as disposed once another connect or its own dispose has replaced it,
         * so disposing an outdated connection leaves the current one untouched.
         */
        override fun isDisposed(): Boolean {
            return publisher != this
        }
    }
}
