/*
 * Lays out the PDPA consent screen from its view model, which holds each box's checked and error
 * flags and handles every tap. The screen keeps no state: toggles, link taps and continue all call
 * the model, and what it shows changes only when the model's values change. ConsentBox draws a box
 * with its label and, when its error flag is set, a required message below it.
 */
package interstitial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.privacy.pdpa.presentation.PdpaInterstitialViewModel
import components.PrimaryButton

/**
 * The PDPA consent: two boxes the user must tick, each with its error, the links to the terms of
 * service and the privacy policy, and the continue button.
 */
@Composable
internal fun PdpaInterstitial(model: PdpaInterstitialViewModel) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text(stringResource(R.string.pdpa_title), style = MaterialTheme.typography.headlineSmall)
        // Each box takes its own checked flag, error flag and toggle handler; nothing here links
        // the terms box to the privacy box.
        ConsentBox(model.termsChecked, model.termsError, R.string.pdpa_terms_box, model::onTermsToggled)
        TextButton(onClick = model::openTermsOfService) { Text(stringResource(R.string.pdpa_terms_link)) }
        ConsentBox(model.confirmed, model.confirmError, R.string.pdpa_privacy_box, model::onConfirmToggled)
        TextButton(onClick = model::openPrivacyPolicy) { Text(stringResource(R.string.pdpa_privacy_link)) }
        // The button calls the model's handler directly; what continuing requires, and setting
        // each box's error, is up to the model.
        PrimaryButton(Modifier.fillMaxWidth(), onClick = model::onContinueClicked) {
            Text(stringResource(R.string.pdpa_continue))
        }
    }
}

@Composable
private fun ConsentBox(checked: Boolean, error: Boolean, label: Int, onToggle: (Boolean) -> Unit) {
    Column {
        // The whole row is toggleable, so a tap on the label ticks the box too. The checkbox gets
        // a null onCheckedChange, so each tap is handled once, by the row.
        Row(Modifier.toggleable(checked, onValueChange = onToggle), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = checked, onCheckedChange = null)
            Text(stringResource(label))
        }
        // Shows one shared required message; which box shows it depends only on that box's error
        // flag.
        if (error) {
            Text(
                stringResource(R.string.pdpa_box_required),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
