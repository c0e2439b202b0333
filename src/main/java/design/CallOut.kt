/*
 * Defines a callout message by string resource and draws it as a flat, full-width Material 2 card
 * tinted with the primary colour.
 */
package design

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** A message shown in a card at the top of a form. */
data class CallOut(@StringRes val messageRes: Int)

@Composable
fun CallOutCard(modifier: Modifier, callOut: CallOut) {
    /**
     * The caller's modifier is applied before fillMaxWidth; the tint is the primary colour at 8%
     * alpha, with no elevation.
     */
    Card(modifier.fillMaxWidth(), backgroundColor = MaterialTheme.colors.primary.copy(alpha = 0.08f), elevation = 0.dp) {
        Text(stringResource(callOut.messageRes), Modifier.padding(16.dp), style = MaterialTheme.typography.body2)
    }
}
