/*
 * Keeps three composable lambdas as single shared instances: two forward their RowScope receiver
 * to the confirm and delete labels, and one draws the work experience preview.
 */
package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object CreateEditWorkExperienceDialogSingletons {
    val confirmButtonContent: @Composable RowScope.() -> Unit = { ConfirmButtonLabel.content(this) }
    val deleteButtonContent: @Composable RowScope.() -> Unit = { DeleteButtonLabel.content(this) }
    val previewContent: @Composable () -> Unit = { WorkExperiencePreviewContent.content() }
}
