/*
 * Ties a group of subscriptions to a start, stop and dispose lifecycle held in a volatile state
 * field. start() and stop() ask the current InteractorState for the next one. That state runs
 * addSubscriptions or removeSubscriptions only when it actually changes, so repeated calls do
 * nothing and a disposed interactor throws.
 */
package interactor

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Reusable base class for handling starting and stopping subscriptions.
 */
abstract class Interactor(): Disposable {


    enum class InteractorState {
        New,
        Running {
            override fun start(block: () -> Unit) = this
        },
        Stopped {
            override fun stop(block: () -> Unit) = this
        },
        Disposed {
            override fun start(block: () -> Unit): InteractorState = throw IllegalStateException("Cannot start disposed interactor")

            override fun stop(block: () -> Unit): InteractorState = throw IllegalStateException("Cannot stop disposed interactor")
        };

        /**
         * From New or Stopped, start runs the block and moves to Running; stop from New also runs
         * its block.
         */
        open fun start(block: () -> Unit) = Running.apply { block() }
        open fun stop(block: () -> Unit) = Stopped.apply { block() }
    }

    private val disposables = CompositeDisposable()

    @Volatile
    private var state = InteractorState.New

    protected open fun clearDisposables() = disposables.dispose()
    protected open fun addSubscriptions() {
        getSubscriptions().forEach {
            disposables.add(it)
        }
    }
    /**
     * clear() disposes the current subscriptions but leaves the composite usable, so a later start
     * can add them again.
     */
    protected open fun removeSubscriptions() = disposables.clear()
    protected abstract fun getSubscriptions(): Iterable<Disposable>

    @Synchronized
    override fun dispose() {
        // A running interactor is stopped and its subscriptions removed before the final dispose.
        if (isRunning) {
            state = InteractorState.Stopped
            removeSubscriptions()
        }
        state = InteractorState.Disposed
        clearDisposables()
    }

    val isRunning get() = state === InteractorState.Running
    override fun isDisposed() = state == InteractorState.Disposed

    @Synchronized
    fun start() {
        state = state.start(this::addSubscriptions)
    }

    @Synchronized
    fun stop() {
        state = state.stop(this::removeSubscriptions)
    }

    // Runs the block only if the interactor ends up running after the start attempt.
    protected fun startAndRun(block: () -> Unit) {
        try {
            start()
        }
        catch (e: IllegalStateException) {
            Timber.e(e, "Exception starting interactor")
        }
        if (state === InteractorState.Running) {
            block()
        }
    }

    /**
     * Returns false after dispose, when the composite disposes the new subscription instead of
     * keeping it.
     */
    protected fun addDisposable(subscriptionBuilder: () -> Disposable): Boolean = disposables.add(subscriptionBuilder())

}
