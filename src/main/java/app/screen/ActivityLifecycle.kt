/*
 * Turns an AppCompatActivity's lifecycle callbacks into ScreenEvent dispatches on a
 * ScreenLifecycle named after the activity's class. Forward callbacks dispatch the state being
 * entered. Reverse callbacks dispatch the state being returned to: onPause sends Started, onStop
 * sends ViewCreated and onDestroy sends Destroyed.
 */
package app.screen

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import events.ScreenName

internal class ActivityLifecycle(activity: AppCompatActivity) : ScreenLifecycle(screenName = ScreenName(activity::class)) {

    init {
        // addObserver replays the callbacks up to the activity's current state, so an instance
        // built after onCreate still dispatches the earlier events in order.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                dispatch(event = ScreenEvent.ViewCreated)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                dispatch(event = ScreenEvent.Destroyed)
            }

            override fun onPause(owner: LifecycleOwner) {
                dispatch(event = ScreenEvent.Started)
            }

            override fun onResume(owner: LifecycleOwner) {
                dispatch(event = ScreenEvent.Resumed)
            }

            override fun onStart(owner: LifecycleOwner) {
                dispatch(event = ScreenEvent.Started)
            }

            override fun onStop(owner: LifecycleOwner) {
                dispatch(event = ScreenEvent.ViewCreated)
            }
        })
    }
}
