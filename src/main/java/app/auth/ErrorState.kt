/*
 * Shows a title and a message from string resources, stacked and centred, as the content of an
 * empty list.
 */
package app.auth

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A title and a message under it, centred, saying why a list is empty. */
@Composable
fun ErrorState(@StringRes title: Int, @StringRes message: Int) {
    // The 24dp side padding keeps long lines off the screen's edges, and the column centres the
    // two texts.
    Column(Modifier.padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The text is centred as well, so a title that wraps stays centred on every line.
        Text(stringResource(title), style = MaterialTheme.typography.h6, textAlign = TextAlign.Center)
        Text(stringResource(message), style = MaterialTheme.typography.body2, textAlign = TextAlign.Center)
    }
}
