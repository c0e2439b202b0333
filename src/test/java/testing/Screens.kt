package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.api.ApiServer

/**
 * The API stand-in for a test class (`@get:ClassRule @JvmStatic val api = ApiRule()` in its companion):
 * it starts before the Application is created, and the API settings point at it.
 */
class ApiRule : ExternalResource() {
    /**
     * Set in before(), so reading it before the rule has run throws.
     */
    lateinit var server: ApiServer

    public override fun before() {
        server = ApiServer.start()
        // Both URLs are set before the Application exists, so the app's settings point at this
        // server.
        System.setProperty("dorvodex.api.url", server.baseUrl())
        System.setProperty("dorvodex.location.url", server.locationUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("dorvodex.api.url")
        System.clearProperty("dorvodex.location.url")
    }
}

/**
 * The activities a test opens, destroyed after it: a screen left open keeps its Recomposer, which Compose
 * tests share across the whole run, busy, and later Compose tests then never get idle.
 */
class Screens : ExternalResource() {
    private val opened = mutableListOf<ActivityController<*>>()

    fun <A : Activity> open(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    override fun after() {
        // Screens close newest first. A screen the test already destroyed is skipped, so that
        // nothing is closed twice.
        opened.asReversed().filterNot { it.get().isDestroyed }.forEach { it.close() }
        // Cleared so that a reused rule doesn't close the same screens again.
        opened.clear()
        // State written outside composition reaches Compose before the main looper is reset for the next test
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Runs the main looper until [done], while the API calls answer on their own threads. */
fun awaitMain(done: () -> Boolean) {
    // Gives up after 10 seconds with "timed out" instead of hanging the run.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Gives the API threads time to answer between turns of the looper.
        Thread.sleep(10)
    }
}

/**
 * Runs the main looper and Compose's frames until [done], while the API answers on its own threads; the
 * clock is not left to run on its own, so progress indicators can't keep Compose from being idle.
 */
fun ComposeTestRule.awaitFrames(done: () -> Boolean) {
    // With the clock advanced only by hand, each turn moves Compose by exactly one frame.
    mainClock.autoAdvance = false
    // This waits longer than awaitMain, at 60 seconds, because each turn also renders a frame.
    val end = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each turn lets 100 ms of main-looper time pass before the frame is advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        mainClock.advanceTimeByFrame()
        Thread.sleep(10)
    }
}
