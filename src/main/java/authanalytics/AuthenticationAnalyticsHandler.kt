/*
 * Sends a tracker event each time a sign-in or sign-up screen is shown or left. Each event is
 * built from one shared event name, an action word and the screen.
 */
package authanalytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/**
 * Reports when a sign-in or sign-up screen is shown and left.
 */
class AuthenticationAnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun trackScreenShown(screen: Screen) {
        firebaseTracker.trackEvent(eventBuilder.build(AUTH_SCREEN, "shown", screen))
    }

    fun trackScreenLeft(screen: Screen) {
        firebaseTracker.trackEvent(eventBuilder.build(AUTH_SCREEN, "left", screen))
    }

    /**
     * Both methods use this event name, so only the action string tells a shown screen from a left
     * one.
     */
    private companion object {
        const val AUTH_SCREEN = "auth_screen"
    }
}
