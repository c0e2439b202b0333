package app.screen

import androidx.appcompat.app.AppCompatActivity
import events.ScreenName

/**
 * A screen's lifecycle as the events a BaseScreen reacts to. An implementation dispatches the
 * state the screen moves to; observers get one Event for each step between the last state and the
 * new one, in order.
 */
abstract class ScreenLifecycle(val screenName: ScreenName) {

    enum class Event { AfterViewCreated, AfterStarted, AfterResumed, BeforePause, BeforeStop, BeforeViewDestroy, BeforeDestroy }

    private val observers = mutableListOf<(Event) -> Unit>()

    private var state = ScreenEvent.Destroyed

    fun observe(observer: (Event) -> Unit) {
        observers += observer
    }

    fun dispatch(event: ScreenEvent) {
        while (state < event) {
            state = ScreenEvent.entries[state.ordinal + 1]
            when (state) {
                ScreenEvent.ViewCreated -> notify(Event.AfterViewCreated)
                ScreenEvent.Started -> notify(Event.AfterStarted)
                ScreenEvent.Resumed -> notify(Event.AfterResumed)
                ScreenEvent.Destroyed -> Unit
            }
        }
        while (state > event) {
            when (state) {
                ScreenEvent.Resumed -> notify(Event.BeforePause)
                ScreenEvent.Started -> notify(Event.BeforeStop)
                ScreenEvent.ViewCreated -> {
                    notify(Event.BeforeViewDestroy)
                    notify(Event.BeforeDestroy)
                }
                ScreenEvent.Destroyed -> Unit
            }
            state = ScreenEvent.entries[state.ordinal - 1]
        }
    }

    private fun notify(event: Event) = observers.toList().forEach { it(event) }

    companion object {
        fun create(activity: AppCompatActivity): ScreenLifecycle = ActivityLifecycle(activity)
    }
}

/** The states a screen moves through, lowest first. */
enum class ScreenEvent { Destroyed, ViewCreated, Started, Resumed }
