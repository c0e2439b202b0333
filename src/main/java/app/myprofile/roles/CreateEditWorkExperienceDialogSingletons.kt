package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds the dialog's composable lambdas as single shared instances, so each recomposition reuses
 * the same lambda object.
 */
object CreateEditWorkExperienceDialogSingletons {
    /**
     * Button content for the confirm action.
     */
    val confirmButtonContent: @Composable RowScope.() -> Unit = { PrimaryButtonLambda1.content(this) }
    /**
     * Button content for the delete action.
     */
    val deleteButtonContent: @Composable RowScope.() -> Unit = { PrimaryButtonLambda2.content(this) }
    val previewContent: @Composable () -> Unit = { ContentLambda3.content() }
}
