package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** A spinner in the middle of the space, over the given scrim. */
@Composable
fun LoadingIndicator(scrim: Color = Color.Transparent) {
    // The box fills the space, so the scrim covers all the content beneath it. The default
    // transparent scrim leaves that content fully visible.
    Box(Modifier.fillMaxSize().background(scrim), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
