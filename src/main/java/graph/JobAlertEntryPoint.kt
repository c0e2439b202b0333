package graph

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvodex.android.R

/**
 * Tells the user the saved search is now a job alert, once it is saved and notifications are
 * settled.
 */
@Composable
fun JobAlertEntryPoint(onDismiss: () -> Unit) {
    // Tapping OK and dismissing outside both call onDismiss. The caller must stop showing the
    // dialog itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.job_alert_saved_title)) },
        text = { Text(stringResource(R.string.job_alert_saved_message)) },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) }
        },
    )
}
