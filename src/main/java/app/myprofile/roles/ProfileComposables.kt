package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds each lambda once, so every composition reuses the same instance.
 */
internal object ProfileComposables {
    val profilePreview: @Composable () -> Unit = { ProfilePreviewContent() }
    val editWorkLabel: @Composable RowScope.() -> Unit = { IconRowLambda1.content(this) }
    val editSkillsLabel: @Composable RowScope.() -> Unit = { IconRowLambda2.content(this) }
    val editLinkLabel: @Composable RowScope.() -> Unit = { IconRowLambda3.content(this) }
}
