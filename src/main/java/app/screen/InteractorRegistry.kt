/*
 * Tracks a screen's interactors through the states New, Running, Stopped and Disposed. Holders are
 * created, and interactors bound through property assignment, only while the registry is New.
 * Start and stop are forwarded to every holder. Dispose releases the bound interactors and empties
 * the set. Each state's flags decide which calls are allowed, and a disallowed create, bind, start
 * or stop throws IllegalStateException. Disposing again simply returns.
 */
package app.screen

import app.screen.InstanceStateSaver.CompositeInstanceStateSaver
import interactor.Interactor
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class InteractorRegistry internal constructor(
    private val holders: MutableSet<InteractorDelegate<*>> = mutableSetOf(),
    private val instanceStateManager: InstanceStateSaver = CompositeInstanceStateSaver("I", holders)
) : InstanceStateSaver by instanceStateManager {

    var state = InteractorRegistryState.New
        private set

    /**
     * Creates a mutable delegate that may hold the interactor and dispose it on destroy
     */
    internal fun <T : Interactor> createInteractorHolder(): InteractorDelegate<T> {
        // Only the New state allows this, so every holder must exist before the first start; a
        // Stopped registry cannot take new holders.
        if (!state.isCreatable) throw IllegalStateException("Try to create interactor holder when interactor registry is $state")
        return InteractorDelegate<T>().also(this.holders::add)
    }

    fun disposeInteractors() {
        // Disposal is accepted from any state, including New and Running, and a second call
        // returns early.
        if (state == InteractorRegistryState.Disposed) return
        state = InteractorRegistryState.Disposed
        // Unlike start and stop, dispose skips holders whose interactor was never bound.
        holders.forEach(InteractorDelegate<*>::dispose)
        holders.clear()
    }

    fun startInteractors() {
        if (!state.isStartable) throw IllegalStateException("Try to start interactors when interactor registry is $state")
        // The state changes before any holder starts, so if a holder throws, the registry is
        // already Running.
        state = InteractorRegistryState.Running
        holders.forEach(InteractorDelegate<*>::start)
    }

    /**
     * Stop interactors without dispose. Interactors can be restarted again.
     */

    fun stopInteractors() {
        if (!state.isStoppable) throw IllegalStateException("Try to stop interactors when interactor registry is $state")
        holders.forEach(InteractorDelegate<*>::stop)
        // The state changes only after every holder has stopped, so if a holder throws, the
        // registry stays Running.
        state = InteractorRegistryState.Stopped
    }

    inner class InteractorDelegate<T : Interactor> : ReadWriteProperty<Any?, T> {
        private lateinit var instance: T

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return instance
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Binding is allowed only while New, so each interactor must be assigned before the
            // registry first starts.
            if (!state.isCreatable) throw IllegalStateException("Try to bind interactor when interactor registry is $state")
            instance = value
        }

        val isBound: Boolean get() = this::instance.isInitialized

        fun dispose() {
            if (isBound) instance.dispose()
        }

        fun start() {
            if (!isBound) throw IllegalStateException("Interactor hasn't been initialized while starting")
            instance.start()
        }

        fun stop() {
            if (!isBound) throw IllegalStateException("Interactor hasn't been initialized while stopping")
            instance.stop()
        }
    }

    /**
     * For example, New → start → Running → stop → Stopped → start → Running works, but stopping a
     * Stopped or New registry throws because isStoppable is false.
     */
    enum class InteractorRegistryState(

        /**
         * A registry is in a state that allows new interactor creation
         */
        val isCreatable: Boolean,

        /**
         * A registry is in a state that allows starting of existed interactor
         */
        val isStartable: Boolean,

        /**
         * A registry is in a state that allows stopping of existed interactor
         */
        val isStoppable: Boolean
    ) {
        New(isCreatable = true, isStartable = true, isStoppable = false),
        Running(isCreatable = false, isStartable = false, isStoppable = true),
        Stopped(isCreatable = false, isStartable = true, isStoppable = false),
        Disposed(isCreatable = false, isStartable = false, isStoppable = false)
    }
}
