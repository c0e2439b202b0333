package authevents

import com.dorvodex.android.ng.domain.Screen
import event.AuthEvent

/**
 * A sign-in or sign-up screen was shown or left.
 */
sealed class ScreenEvent : AuthEvent {
    /**
     * These are data classes, so two events for the same screen compare equal.
     */
    data class Shown(val screen: Screen) : ScreenEvent()

    data class Left(val screen: Screen) : ScreenEvent()
}
