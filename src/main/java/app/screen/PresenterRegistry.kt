package app.screen

import app.screen.InstanceStateSaver.CompositeInstanceStateSaver
import events.EventBus
import events.EventBusOwner
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class PresenterRegistry(
    private val holders: MutableSet<PresenterDelegate<*>> = mutableSetOf(),
    private val instanceStateManager: InstanceStateSaver = CompositeInstanceStateSaver("P", holders),
    private val subscriptions: CompositeDisposable = CompositeDisposable()
) : InstanceStateSaver by instanceStateManager {

    var isInitializing: Boolean = false
        private set

    /**
     * Creating presenters here outside initialization throws. Each subscription is kept so
     * destroyPresenters can cancel it.
     */
    fun subscribeEvents(eventBus: EventBus) =
        holders.asSequence()
            .mapNotNull { it.requirePresenter() as? EventBusOwner }
            .map { it.subscriber().subscribe(eventBus) }
            .forEach { subscriptions.add(it) }

    /**
     * Create a new holder of presenter with a [factory].
     *
     * @param factory a way to create a new instance of a presenter with required dependencies
     */
    internal fun <T : Any> createPresenterHolder(factory: () -> T) = PresenterDelegate(this, factory).also(holders::add)

    fun initializePresenters() {
        isInitializing = true
        // The flag is reset even if a factory throws, so later lazy access fails instead of
        // building presenters.
        try {
            holders.forEach(PresenterDelegate<*>::initialize)
        } finally {
            isInitializing = false
        }
    }

    fun destroyPresenters() {
        // Subscriptions are cleared before presenters are destroyed, so no event reaches a
        // disposed presenter.
        subscriptions.clear()
        holders.forEach(PresenterDelegate<*>::destroy)
    }

    @Suppress("UNCHECKED_CAST")
    class PresenterDelegate<out T : Any>(private val registry: PresenterRegistry, private val factory: () -> T) :
        ReadOnlyProperty<Any?, T> {

        private var presenter: Any? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // After creation the cached instance is returned in any registry state. Only the first
            // access is restricted to initialization.
            return (presenter ?: run {
                // Presenters may only be created while the registry is initializing.
                if (!registry.isInitializing) throw IllegalStateException("Presenter ${property.name} is not initialized yet")
                factory.invoke().also { presenter = it }
            }) as T
        }

        /**
         * This method returns the presenter instance created earlier. If no presenter instance exists,
         * it creates one while the registry is initializing and throws otherwise.
         */
        fun requirePresenter(): T {
            return (presenter ?: run {
                if (!registry.isInitializing) throw IllegalStateException("Presenter is not initialized yet")
                factory.invoke().also { presenter = it }
            }) as T
        }

        /**
         * This method instantiates a presenter instance. If the presenter instance already exists, it
         * returns the instance immediately. If not, then it creates a presenter instance while the registry
         * is initializing and returns it.
         */
        fun initialize(): T =
            (presenter ?: run {
                if (!registry.isInitializing) throw IllegalStateException("Presenter instantiation is not allowed now")
                factory().also { presenter = it }
            }) as T

        fun destroy() {
            (presenter as? Disposable)?.dispose()
            // Clearing the reference lets the next initializePresenters build a fresh instance
            // from the factory.
            presenter = null
        }
    }
}
