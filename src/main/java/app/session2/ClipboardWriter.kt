/*
 * Copies plain text to the system clipboard as a labeled ClipData.
 */
package app.session2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.jobs.ClipboardGateway

/**
 * [ClipboardGateway] backed by the system clipboard.
 */
class ClipboardWriter(private val context: Context) : ClipboardGateway {
    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

    override fun copyText(label: String, value: String) {
        val clip = ClipData.newPlainText(label, value)
        // If the clipboard service is unavailable, the safe cast yields null and the copy is
        // skipped without any error.
        clipboardManager?.setPrimaryClip(clip)
    }
}
