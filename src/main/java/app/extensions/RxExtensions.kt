/*
 * Rx helpers that subscribe a completable on the I/O scheduler, hop completable results to the
 * main thread, and run a callback per emitted item.
 */
package app.extensions

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Subscribes with no handlers, so an error goes to RxJava's global error handler.
 */
fun Completable.subscribeOnIo(): Disposable = subscribeOn(Schedulers.io()).subscribe()

fun Completable.ioToMain(): Completable = subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())

// Runs the action for every item; errors and completion are ignored.
fun <T : Any> Observable<T>.subscribeAction(action: () -> Unit): Disposable = subscribe(
    { invokeAction(action) },
    {},
    {}
)

private fun invokeAction(action: () -> Unit) = action()
