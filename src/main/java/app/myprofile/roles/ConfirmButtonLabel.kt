/*
 * Draws the confirm button label as the localized OK string; content takes a RowScope so
 * button-content lambdas can forward to it.
 */
package app.myprofile.roles

import com.dorvodex.android.R

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object ConfirmButtonLabel {
    @Composable
    fun content(scope: RowScope) {
        Text(text = stringResource(R.string.ok))
    }
}
