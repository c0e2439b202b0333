/*
 * Draws a full-width Material 2 button whose icon and label come from a VideoRecordButtonStyle,
 * both used as resource ids.
 */
package components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.myjobs.screen.VideoRecordButtonStyle

/** The button that leads to recording the video answer of an application. */
@Composable
fun VideoRecordButton(onClick: () -> Unit, enabled: Boolean, style: VideoRecordButtonStyle) {
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = enabled) {
        // With no icon in the style the label stands alone; the 8 dp spacer is added only together
        // with an icon.
        style.icon?.let {
            Icon(painterResource(it), contentDescription = null)
            Spacer(Modifier.width(8.dp))
        }
        Text(stringResource(style.label))
    }
}
