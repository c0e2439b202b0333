/*
 * Reports each screen shown or left both to the analytics handler and on a hot shared flow
 * collected through screenEvents. screen must be assigned before either track method runs, because
 * both read it.
 */
package authentication

import authanalytics.AuthenticationAnalyticsHandler
import authevents.ScreenEvent
import authscreens.ScreenEvents
import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import javax.inject.Inject

class ScreenEventEmitter @Inject constructor(
    private val authenticationAnalyticsHandler: AuthenticationAnalyticsHandler
) : ScreenEvents {

    lateinit var screen: Screen

    /**
     * With no replay, one buffer slot and DROP_OLDEST, tryEmit never suspends or fails, and a
     * collector that subscribes late misses earlier events.
     */
    val screenEvents = MutableSharedFlow<ScreenEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun trackScreenShown() {
        authenticationAnalyticsHandler.trackScreenShown(screen)
        screenEvents.tryEmit(ScreenEvent.Shown(screen))
    }

    override fun trackScreenLeft() {
        authenticationAnalyticsHandler.trackScreenLeft(screen)
        screenEvents.tryEmit(ScreenEvent.Left(screen))
    }
}
