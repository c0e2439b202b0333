package com.dorvodex.android.analytics.behaviour

import androidx.fragment.app.Fragment
import com.dorvodex.android.ng.domain.Screen

/**
 * Reports screen views from any screen, with no injection: the application points [onScreenView]
 * at its analytics when it starts. A view reported with isVisible false is not tracked.
 */
object ScreenViewTracking {

    /** Receives each tracked view: the screen and the simple name of the class that shows it. */
    var onScreenView: ((screen: Screen, screenClass: String) -> Unit)? = null

    /**
     * The runtime class names the view, so a subclass reports its own simple name.
     */
    fun trackScreenView(activity: Any, screen: Screen, isVisible: Boolean = true) {
        report(activity.javaClass, screen, isVisible)
    }

    /**
     * Fragments are always reported as visible.
     */
    fun Fragment.trackScreenView(screen: Screen) = report(javaClass, screen, true)

    internal fun report(screenClass: Class<*>, screen: Screen, isVisible: Boolean) {
        // Until the application sets onScreenView, views are dropped, not queued.
        if (isVisible) onScreenView?.invoke(screen, screenClass.simpleName)
    }
}

fun trackScreenView(screenClass: Class<*>, screen: Screen, isVisible: Boolean = true) =
    ScreenViewTracking.report(screenClass, screen, isVisible)

/** Tracks the view of this screen, named after the screen itself. */
fun Screen.trackScreenView(isVisible: Boolean = true) = ScreenViewTracking.report(javaClass, this, isVisible)
