/*
 * Shows a one-button alert with the job alerts prompt title and records in app preferences that
 * the rationale was shown. The button's handler does nothing itself.
 */
package search.ui

import com.dorvodex.android.R

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.session.AppPreferences

internal class NotificationRationaleDialog(
    private val activity: Activity
) {
    fun showRationale() {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(R.string.job_alerts_prompt_title)
        dialogBuilder.setPositiveButton(R.string.job_alerts_prompt_accept) { dialog, which ->
            ignoreClick(
                dialog,
                which
            )
        }
        val dialog = dialogBuilder.create()
        dialog.show()
        // The flag is set as soon as the dialog is shown, not when the button is pressed.
        AppPreferences.setRationaleShown(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreClick(dialog: DialogInterface, which: Int) {
    }
}
