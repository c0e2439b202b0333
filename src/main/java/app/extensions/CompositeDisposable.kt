package app.extensions

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Returns false if the container is already disposed, in which case add disposes the subscription.
 */
fun CompositeDisposable.plusAssign(subscription: Disposable): Boolean {
    return add(subscription)
}
