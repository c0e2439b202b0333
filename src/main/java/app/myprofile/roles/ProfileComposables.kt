/*
 * Exposes the profile preview and the edit labels as stored composable lambdas, ready to pass into
 * composable slots.
 */
package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ProfileComposables {
    val profilePreview: @Composable () -> Unit = { ProfilePreviewContent() }
    /**
     * Each label lambda passes its RowScope receiver, as this, to the matching object's content.
     */
    val editWorkLabel: @Composable RowScope.() -> Unit = { EditWorkLabel.content(this) }
    val editSkillsLabel: @Composable RowScope.() -> Unit = { EditSkillsLabel.content(this) }
    val editLinkLabel: @Composable RowScope.() -> Unit = { EditLinkLabel.content(this) }
}
