package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds each lambda once, so every composition reuses the same instance.
 */
internal object ProfileComposables {
    val previewLambda: @Composable () -> Unit = { ProfilePreviewContent() }
    val iconRowLambda1: @Composable RowScope.() -> Unit = { IconRowLambda1.content(this) }
    val iconRowLambda2: @Composable RowScope.() -> Unit = { IconRowLambda2.content(this) }
    val iconRowLambda3: @Composable RowScope.() -> Unit = { IconRowLambda3.content(this) }
}
