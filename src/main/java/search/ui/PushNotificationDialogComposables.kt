/*
 * Holds two composable lambdas that draw the job alerts prompt's title and button label as plain
 * text from string resources, ready to be passed as dialog slots.
 */
package search.ui

import com.dorvodex.android.R

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object PushNotificationDialogComposables {
    val dialogTitleLambda: @Composable () -> Unit = {
        Text(stringResource(id = R.string.job_alerts_prompt_title))
    }
    val dialogButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.job_alerts_prompt_accept))
    }
}
