package tracking

import android.app.Activity
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.ng.domain.Screen

/**
 * Reports the view of an activity's screen as the activity is left, named after its class; the
 * apply-with-profile screen is the one that reports this way.
 */
object ActivityTracker {
    /**
     * Defaults to [Screen.ProfileApply]; any other screen must be passed.
     */
    fun track(activity: Activity, screen: Screen = Screen.ProfileApply) =
        ScreenViewTracking.trackScreenView(activity, screen)
}
