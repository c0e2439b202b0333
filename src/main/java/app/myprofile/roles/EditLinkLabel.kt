/*
 * Shows the edit-link label as row content, using the theme's primary colour and button
 * typography.
 */
package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvodex.android.R

/**
 * content takes the RowScope that ProfileComposables.editLinkLabel passes as its receiver.
 */
internal object EditLinkLabel {
    @Composable
    fun content(rowScope: RowScope) {
        // The text comes from stringResource, so it follows the current locale.
        Text(
            text = stringResource(R.string.public_profile_edit_link),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.button,
        )
    }
}
