package app.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A header above content that takes the rest of the height. */
@Composable
fun HeaderLayout(header: @Composable () -> Unit, content: @Composable () -> Unit) {
    // The header is measured first. The content gets the height that is left, and takes all of it
    // only if it fills its size.
    Column(Modifier.fillMaxSize()) {
        header()
        content()
    }
}
