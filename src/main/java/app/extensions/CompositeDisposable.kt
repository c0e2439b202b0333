package app.extensions

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * If the container is already disposed, add disposes the subscription.
 */
operator fun CompositeDisposable.plusAssign(subscription: Disposable) {
    add(subscription)
}
