/*
 * Ties a screen's presenters, interactors and EventBus to a ScreenLifecycle. The constructor
 * subscribes onLifecycleEvent to that lifecycle. After start, the interactors start and the bus is
 * registered. After view creation, the presenters are initialized. After resume, pending bus
 * events are delivered. These steps are undone before view destroy, stop and destroy. Activity and
 * permission results are posted to this screen's bus. Saved state flows through one composite
 * saver over both registries.
 */
package app.screen

import android.content.Intent
import android.os.Bundle
import app.screen.InstanceStateSaver.CompositeInstanceStateSaver
import app.screen.ScreenLifecycle.Event
import events.EventBus
import events.ScreenName
import events.postToScreen
import timber.log.Timber

abstract class BaseScreen(
    private val lifecycle: ScreenLifecycle,
    private val presenters: PresenterRegistry = PresenterRegistry(),
    private val interactors: InteractorRegistry = InteractorRegistry(),
    includeDefaultEvents: Boolean = true
) {

    private val screenName: ScreenName = lifecycle.screenName

    /**
     * Stays false until markRecreating is called, and only then does AfterViewCreated subscribe
     * presenters to the event bus.
     */
    private var isRecreating: Boolean = false

    val eventBus: EventBus = EventBus(screenName, includeDefaultEvents = includeDefaultEvents)

    /**
     * A top-level saver with an empty key that forwards to both registries; each registry adds its
     * own key further down.
     */
    private val instanceStateSaver: InstanceStateSaver =
        CompositeInstanceStateSaver("", presenters, interactors)

    init {
        lifecycle.observe(this::onLifecycleEvent)
    }

    fun markRecreating() {
        isRecreating = true
    }

    protected fun <T : interactor.Interactor> newInteractorHolder(): InteractorRegistry.InteractorDelegate<T> {
        return interactors.createInteractorHolder()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val res = ActivityResultEvent(
                requestCode = requestCode, resultCode = resultCode, data = data
            ).postToScreen(eventBus.name)
        Timber.i("On Activity Result: ${eventBus.name} $res")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val res = PermissionResultEvent(requestCode = requestCode, permissions = permissions, grantResults = grantResults)
            .postToScreen(eventBus.name)
        Timber.i("On Request Permission Result: ${eventBus.name} $res")
    }

    protected fun <T : Any> createPresenterHolder(factory: () -> T): PresenterRegistry.PresenterDelegate<T> {
        return presenters.createPresenterHolder(factory)
    }

    fun restoreState(bundle: Bundle?) {
        // A null bundle, as on a first creation, restores nothing.
        bundle?.also {
            instanceStateSaver.restoreInstanceState(key = "", instanceState = bundle)
        }
    }

    fun saveState(outState: Bundle) {
        instanceStateSaver.saveInstanceState(key = "", outState = outState)
    }

    private fun onLifecycleEvent(event: Event) {
        when (event) {
            Event.AfterStarted -> {
                interactors.startInteractors()
                // The bus is registered only after the interactors have started, and BeforeStop
                // undoes these steps in reverse order.
                eventBus.register()
            }
            Event.AfterViewCreated -> {
                presenters.initializePresenters()
                // Subscribing presenters needs them to exist, so initializePresenters must come
                // first.
                if (isRecreating) presenters.subscribeEvents(eventBus)
            }
            Event.AfterResumed -> eventBus.deliverPending()
            Event.BeforeViewDestroy -> presenters.destroyPresenters()
            Event.BeforeStop -> {
                eventBus.unregister()
                interactors.stopInteractors()
            }
            Event.BeforeDestroy -> interactors.disposeInteractors()
            else -> Unit
        }
    }
}
