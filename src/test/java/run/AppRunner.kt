// Runs the app under Robolectric as Android would, for a person to walk through a job; no test.
// Surefire runs it only when -Drun is given (profile "run" in pom.xml); see the README's "Run the app".
package run

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.awaitCancellation
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.api.ApiServer

/**
 * Reads a script of steps from the run system property and performs each one on an activity stack
 * the runner keeps itself. After each step it lets the app settle, saves every shown window of the
 * top activity as a PNG under target/run, and prints what can be tapped, typed or read. NATIVE
 * graphics mode lets drawToBitmap render real pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppRunner {
    /**
     * One entry of the runner's activity stack. The controller drives the activity's lifecycle.
     * requestCode is -1 when no result was asked for. stopped records whether onStop has run, so
     * close neither pauses nor stops it twice.
     */
    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    /**
     * Thrown for script errors, which are reported as plain failures. Crashes of the app get a
     * stack trace instead.
     */
    private class Stop(message: String) : RuntimeException(message)

    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Emptied at the start of each run, so it holds only this run's screenshots.
     */
    private val out = File("target/run")
    private val stack = ArrayList<Screen>()

    @Test
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun run() {
        // Infinite animations (a popup polling its position, a spinner) wait forever instead of asking for
        // frame after frame, which would keep the main looper from ever being idle.
        WindowRecomposerPolicy.setFactory { root ->
            root.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
                override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
            })
        }
        out.mkdirs()
        out.listFiles()?.forEach { it.delete() }
        /**
         * Steps are split on ';'. Empty steps and the value true, which a bare -Drun gives, are
         * dropped, and a start step is put first when the script has none there. Example:
         * 'tap:Search; type:what=nurse' becomes start, tap:Search, type:what=nurse.
         */
        val steps = System.getProperty("run").orEmpty().split(';').map { it.trim() }
            .filter { it.isNotEmpty() && it != "true" }
            .let { if (it.firstOrNull()?.startsWith("start") == true) it else listOf("start") + it }
        /**
         * Every step's verb is checked before any step runs, so a mistyped verb fails at once
         * rather than after earlier steps have run.
         */
        steps.firstOrNull { it.substringBefore(':') !in VERBS }?.let { fail("unknown step '$it'; steps: ${VERBS.joinToString()}") }
        steps.forEachIndexed { n, step ->
            println("== $n $step")
            try {
                perform(step)
                // Each step gets a second of settling, so the screen it leads to is drawn before
                // the shot.
                settle(1000)
            } catch (stop: Stop) {
                fail(stop.message)
            } catch (crash: Throwable) {
                println("run: ${stack.lastOrNull()?.activity?.javaClass?.name ?: "the app"} crashed at '$step':")
                crash.printStackTrace(System.out)
                throw AssertionError("crashed at '$step': $crash", crash)
            }
            // The shot is taken only after a step succeeds, and its file name carries the step's
            // index.
            show(n)
        }
    }

    private fun fail(message: String?): Nothing {
        println("run: $message")
        throw AssertionError(message)
    }

    private fun perform(step: String) {
        // Everything after the first colon is the argument. It is empty when the step has no
        // colon.
        val arg = step.substringAfter(':', "")
        // Only wait reaches the else branch, because run has already rejected unknown verbs.
        // wait:500 settles for 500 ms, and a bare wait, or a non-numeric argument, settles for
        // 3000 ms.
        when (step.substringBefore(':')) {
            "start" -> open(if (arg.isEmpty()) launcher() else named(arg), -1)
            "tap" -> tap(arg)
            "type" -> type(arg.substringBefore('='), arg.substringAfter('=', ""))
            "back" -> back()
            else -> settle(arg.toLongOrNull() ?: 3000)
        }
    }

    private fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        ?: throw Stop("the manifest has no launcher activity (action MAIN, category LAUNCHER); name one with -Drun='start:CLASS'")

    private fun named(arg: String): Intent {
        val parts = arg.split(',')
        // A name starting with '.' is taken relative to the app's package, as in the manifest. For
        // example, .Main becomes the package name followed by .Main.
        val name = parts[0].trim().let { if (it.startsWith('.')) app.packageName + it else it }
        val intent = Intent().setClassName(app, name)
        // Each further comma-separated part becomes a string extra: the key is before '=' and the
        // value after it. A part without '=' gets an empty value.
        parts.drop(1).forEach { intent.putExtra(it.substringBefore('=').trim(), it.substringAfter('=', "")) }
        return intent
    }

    /** Starts the activity the intent names, as the task's top, or says where it leaves the app. */
    private fun open(intent: Intent, requestCode: Int) {
        // Resolving through the package manager finds the activity an implicit intent would open,
        // and an alias leads to its targetActivity.
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            // An explicit class of this app that does not resolve is a script error. An intent
            // that resolves to another package, or to nothing, is only printed, because it leaves
            // the app.
            if (intent.component?.packageName == app.packageName) throw Stop("${intent.component?.className} is not an activity of the manifest")
            println("   leaves the app: $intent")
            return
        }
        val type = Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java)
        // With FLAG_ACTIVITY_CLEAR_TASK, every screen is closed first, from the top down, without
        // resuming the ones below.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) close(stack.lastIndex, false)
        val below = stack.lastOrNull()
        // The order follows Android's. The old top pauses, setup() creates and resumes the new
        // activity, and then the old top stops.
        below?.controller?.pause()
        println("   -> ${type.name}" + (intent.extras?.let { e -> e.keySet().joinToString(", ", " (", ")") { "$it=${e.get(it)}" } } ?: ""))
        // The intent is copied with the resolved class set, so an implicit or alias intent starts
        // the actual activity type without the caller's intent being changed.
        stack += Screen(Robolectric.buildActivity(type, Intent(intent).setClassName(app, type.name)).setup(), requestCode)
        below?.apply { controller.stop(); stopped = true }
    }

    /** Takes a finished activity off the stack; the one below comes back with the result, if asked for. */
    private fun close(index: Int, resumeBelow: Boolean = true) {
        val screen = stack.removeAt(index)
        println("   <- ${screen.activity.javaClass.name} finished")
        // A stopped screen has already been paused, so only a running screen is paused here.
        if (!screen.stopped) screen.controller.pause()
        val below = stack.lastOrNull()
        // Results and resuming apply only when the top screen closes. Closing a screen lower in
        // the stack leaves the others as they are.
        if (index == stack.size && below != null && resumeBelow) {
            if (screen.requestCode >= 0) {
                // The finishing activity's result code and data, as set by setResult, go to the
                // screen below under the request code it asked with.
                shadowOf(below.activity).callOnActivityResult(screen.requestCode, shadowOf(screen.activity).resultCode, shadowOf(screen.activity).resultIntent)
            }
            below.controller.restart().resume()
            below.stopped = false
        }
        if (!screen.stopped) screen.controller.stop()
        screen.controller.destroy()
    }

    /** Opens the activities the app started and closes those that finished, until none is left to do. */
    private fun follow() {
        while (true) {
            val top = stack.lastOrNull() ?: return
            // Every intent the top activity started is taken, and the queue cleared, before any is
            // opened, because opening one changes which activity is the top.
            val started = generateSequence { shadowOf(top.activity).nextStartedActivityForResult }.toList().reversed()
            shadowOf(top.activity).clearNextStartedActivities()
            started.forEach { open(it.intent, it.requestCode) }
            // The topmost finishing screen is closed first. The loop then runs again, because the
            // screen now on top may itself start or finish something.
            val finished = stack.indexOfLast { it.activity.isFinishing }
            // The loop ends only when nothing was started and nothing is finishing.
            if (finished >= 0) close(finished) else if (started.isEmpty()) return
        }
    }

    /** Runs the main looper and lets background threads (OkHttp, Rx, coroutines) work, for about [millis]. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            // idleFor advances the main looper's clock by 50 ms. The real sleep gives threads
            // outside the main looper wall time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        // A last idle runs whatever background work posted during the final pass.
        shadowOf(Looper.getMainLooper()).idle()
        follow()
    }

    /** The top activity's windows, its own first, dialogs and popups after it. */
    private fun windows(): List<View> {
        val activity = stack.lastOrNull()?.activity ?: throw Stop("no activity is left: the app has closed")
        return WindowManagerGlobal.getInstance().windowViews.filter {
            // A window is kept when its view is the activity's decor or its context unwraps to the
            // activity, so dialogs and popups of other activities are left out.
            it.isAttachedToWindow && it.isShown && (it === activity.window.decorView || owner(it.context) === activity)
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. It returns null when the chain
     * ends in another kind of context.
     */
    private fun owner(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> owner(context.baseContext)
        else -> null
    }

    private fun show(n: Int) {
        val name = stack.lastOrNull()?.activity?.javaClass?.simpleName ?: return println("   no activity is left: the app has closed")
        windows().forEachIndexed { w, root ->
            val file = File(out, "%02d-%s%s.png".format(n, name, if (w == 0) "" else "-$w"))
            // A window that has not been laid out has no size and drawToBitmap cannot draw it. For
            // such a window only the listing is printed.
            if (root.width > 0 && root.height > 0) file.outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screen $file")
            dump(root)
        }
    }

    private fun dump(view: View) {
        if (!view.isShown) return
        // A Compose root prints its merged semantics nodes before its own view line.
        if (view is ViewRootForTest) nodes(view).mapNotNull { describe(it) }.forEach { println("   $it") }
        val label = listOfNotNull(idName(view)?.let { "#$it" }, (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { "\"$it\"" },
            view.contentDescription?.let { "[$it]" }).joinToString(" ")
        when {
            view is EditText -> println("   field " + listOfNotNull(label, view.hint?.let { "hint \"$it\"" }).joinToString(" ").trim())
            // A clickable group with an id, text or description is listed by that label. A
            // clickable view that is not a group is always listed this way.
            view.isClickable && (view !is ViewGroup || label.isNotEmpty()) -> println("   tap   $label")
            // A clickable group with no label is named by the texts inside it, or by its class
            // when it has none.
            view.isClickable -> println("   tap   " + texts(view).joinToString(" ").ifEmpty { view.javaClass.simpleName })
            view is TextView && view.text.isNotBlank() -> println("   text  \"${view.text}\"")
        }
        // The children of an unlabeled clickable group are already summed up in its tap line, so
        // they are not listed again.
        if (view is ViewGroup && !(view.isClickable && label.isEmpty())) (0 until view.childCount).forEach { dump(view.getChildAt(it)) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }.map { "\"$it\"" }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /**
     * With merging, the texts inside a clickable node are folded into that node, so it reads as a
     * single tap.
     */
    private fun nodes(root: ViewRootForTest) = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private fun describe(node: SemanticsNode): String? {
        val config = node.config
        val label = listOfNotNull(config.getOrNull(SemanticsProperties.TestTag)?.let { "#$it" },
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { "\"$it\"" }?.takeIf { it.isNotEmpty() },
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ", "[", "]")).joinToString(" ")
        return when {
            // The SetText check comes first, so a text field that also takes clicks is listed as a
            // field, with its current text.
            SemanticsActions.SetText in config -> "field $label = \"${config.getOrNull(SemanticsProperties.EditableText) ?: ""}\""
            SemanticsActions.OnClick in config -> "tap   $label"
            label.isNotEmpty() -> "text  $label"
            else -> null
        }
    }

    private fun matches(node: SemanticsNode, target: String): Boolean {
        val config = node.config
        // A node matches on an exact test tag, any exact text, its editable text, or a content
        // description equal to the target.
        return config.getOrNull(SemanticsProperties.TestTag) == target ||
            config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == target } ||
            config.getOrNull(SemanticsProperties.EditableText)?.text == target ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(target)
    }

    /**
     * A view matches on its resource entry name, exact text, hint or content description.
     */
    private fun matches(view: View, target: String) = idName(view) == target ||
        (view as? TextView)?.text?.toString() == target || (view as? TextView)?.hint?.toString() == target ||
        view.contentDescription?.toString() == target

    /** Each shown view and Compose node of the top windows, the topmost window first. */
    private fun all(): List<Any> {
        val found = ArrayList<Any>()
        fun walk(view: View) {
            if (!view.isShown) return
            found += view
            if (view is ViewRootForTest) found.addAll(nodes(view))
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        // Reversed so the topmost window's views come first. A dialog's match then wins over the
        // screen behind it.
        windows().reversed().forEach { walk(it) }
        return found
    }

    /** What is not shown yet may be further down or up a list: the list is swiped, as a person would, a screen at a time. */
    private fun find(target: String, field: Boolean = false): Any {
        // The first pass looks without scrolling. Then come up to 15 scrolls of 1000 one way and
        // 30 the other, which returns past the starting point and covers as much again on that
        // side.
        for (swipe in listOf(0f) + List(15) { 1000f } + List(30) { -1000f }) {
            if (swipe != 0f) {
                all().filterIsInstance<SemanticsNode>().firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) }
                    ?.action?.invoke(0f, swipe) ?: break
                settle(100)
            }
            all().firstOrNull {
                it is View && (!field || it is EditText) && matches(it, target) ||
                    it is SemanticsNode && (!field || SemanticsActions.SetText in it.config) && matches(it, target)
            }?.let { return it }
        }
        throw Stop("nothing shown has the ${if (field) "field" else "text or id"} '$target'")
    }

    private fun tap(target: String) {
        // A view tap goes to the nearest clickable view, starting with the view itself and going
        // up its parents. A node tap runs the nearest OnClick action up its parents, and falls
        // back to a real touch when there is none.
        when (val found = find(target)) {
            is View -> generateSequence(found) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick()
                ?: throw Stop("'$target' is shown but takes no tap")
            is SemanticsNode -> generateSequence(found) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick) }
                ?.action?.invoke() ?: touch(found)
        }
    }

    /** A node that takes taps only as gestures (no click action) is touched, a finger down and up at its centre. */
    private fun touch(node: SemanticsNode) {
        settle(500) // a list swiped to the node comes to rest first: a touch would only stop it
        val centre = node.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        // The last window is the topmost. The touch is dispatched there, in window coordinates,
        // which is what boundsInWindow gives.
        val root = windows().last()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            MotionEvent.obtain(time, time + if (action == MotionEvent.ACTION_UP) 50 else 0, action, centre.x, centre.y, 0).also {
                root.dispatchTouchEvent(it)
                it.recycle()
            }
        }
    }

    private fun type(field: String, text: String) {
        // Only fields are searched, so a label with the same text is passed over. An EditText is
        // focused before its text is set. A node got here only because find saw SetText in its
        // config.
        when (val found = find(field, true)) {
            is EditText -> found.apply { requestFocus() }.setText(text)
            is SemanticsNode -> found.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        }
    }

    /** Back goes to the topmost window: a dialog or popup takes it as a key, the activity as a back press. */
    @Suppress("DEPRECATION")
    private fun back() {
        val top = windows().last()
        val activity = stack.last().activity
        // When the activity's own window is on top, onBackPressed runs directly. Otherwise a back
        // key goes down and then up to the dialog or popup window.
        if (top === activity.window.decorView) return activity.onBackPressed()
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    companion object {
        /**
         * The same verbs run checks. wait is handled by perform's else branch.
         */
        private val VERBS = listOf("start", "tap", "type", "back", "wait")
        private var server: ApiServer? = null

        /** The stub API runs before the Application is created, and the API and location settings point at it. */
        @BeforeClass
        @JvmStatic
        fun startApi() {
            server = ApiServer.start().also {
                System.setProperty("dorvodex.api.url", it.baseUrl())
                System.setProperty("dorvodex.location.url", it.locationUrl())
            }
        }

        @AfterClass
        @JvmStatic
        fun stopApi() {
            // The server is null if startApi threw before assigning it.
            server?.stop()
        }
    }
}
