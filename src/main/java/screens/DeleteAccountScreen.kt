/*
 * Draws the delete-account screen from the view model's viewState: a title, an explanation, an
 * error line when showError is set, a confirm button and a cancel button. The buttons only forward
 * taps to onDeleteClicked and onCancelClicked, so the deletion and every state change happen in
 * the view model. While isDeleting is true, the confirm button is disabled and a loading indicator
 * with a scrim covers the form.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.deleteaccount.presentation.DeleteAccountViewModel
import components.LoadingIndicator
import components.PrimaryButton
import theme.ThemeColors

/** What deleting the account means, the button that does it and the way back. */
@Composable
fun DeleteAccountScreen(viewModel: DeleteAccountViewModel) {
    val state = viewModel.viewState
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.delete_account_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.delete_account_message), style = MaterialTheme.typography.bodyLarge)
            if (state.showError) {
                Text(stringResource(R.string.delete_account_error), color = MaterialTheme.colorScheme.error)
            }
            // Disabled while isDeleting, so further taps do not reach onDeleteClicked until the
            // view model clears that flag.
            PrimaryButton(Modifier.fillMaxWidth(), viewModel::onDeleteClicked, !state.isDeleting) {
                Text(stringResource(R.string.delete_account_confirm))
            }
            OutlinedButton(
                onClick = viewModel::onCancelClicked,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(),
            ) { Text(stringResource(R.string.cancel)) }
        }
        // Drawn after the Column inside the same Box, so it sits on top of the form.
        if (state.isDeleting) LoadingIndicator(ThemeColors.loadingScrim)
    }
}
