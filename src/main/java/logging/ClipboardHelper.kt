package logging

import app.jobs.ClipboardGateway
import timber.log.Timber

/**
 * The app's log, reachable without injection, and the clipboard that code without a context copies
 * to; the application sets [clipboard] when it starts.
 */
object ClipboardHelper {

    /** Logs under one tag. */
    class TaggedLog(private val tag: String) {
        fun debug(message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)

        fun error(message: String?, throwable: Throwable? = null) = Timber.tag(tag).e(throwable, message)

        /**
         * Logs the throwable as a warning, with no message.
         */
        fun log(throwable: Throwable) = Timber.tag(tag).w(throwable)
    }

    /**
     * Null until the application sets it; copies made before then are dropped.
     */
    var clipboard: ClipboardGateway? = null

    val logger = TaggedLog("App")

    fun tag(tag: String) = TaggedLog(tag)

    fun log(message: String) = Timber.i(message)

    fun logError(throwable: Throwable, message: String) = Timber.e(throwable, message)

    fun copyToClipboard(text: String) {
        clipboard?.copyText("text", text)
    }
}
