/*
 * Checks that ScreenLifecycle turns an activity's lifecycle into its own events. Going up, the
 * activity emits after-events for view creation, start and resume. Going down, it emits
 * before-events for pause, stop, view destruction and destroy, each in that order.
 */
package app.screen

import androidx.appcompat.app.AppCompatActivity
import app.screen.ScreenLifecycle.Event
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenLifecycleTest {
    @Test
    fun anActivityDrivesItsScreenThroughEachStepInOrder() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val events = mutableListOf<Event>()
        // Observed before `setup`, so the creation events are caught.
        ScreenLifecycle.create(controller.get()).observe { events += it }

        controller.setup()
        assertEquals(listOf(Event.AfterViewCreated, Event.AfterStarted, Event.AfterResumed), events)

        events.clear()
        // Each event is reported before its step runs, ending with BeforeDestroy.
        controller.pause().stop().destroy()
        assertEquals(listOf(Event.BeforePause, Event.BeforeStop, Event.BeforeViewDestroy, Event.BeforeDestroy), events)
    }
}
