/*
 * Holds four composable lambdas that draw the push notification rationale's title, message and two
 * button labels as plain text from string resources, ready to be passed as a dialog's slots.
 */
package search.ui

import com.dorvodex.android.R

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object PushNotificationRationaleComposables {
    val titleLambda: @Composable () -> Unit = {
        Text(stringResource(id = R.string.push_notifications_rationale_title))
    }

    val messageLambda: @Composable () -> Unit = {
        Text(stringResource(id = R.string.push_notifications_rationale_message))
    }

    /**
     * The button lambdas take a RowScope receiver, as Compose button content slots do.
     */
    val primaryButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.continueText))
    }

    val secondaryButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.skip))
    }
}
