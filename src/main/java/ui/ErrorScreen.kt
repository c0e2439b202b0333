package ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Reports an error screen's view once, when it is first shown. */
@Composable
fun ErrorScreen(onScreenView: () -> Unit) {
    // Keyed on Unit: recomposition does not report again, but leaving and re-entering composition
    // does.
    LaunchedEffect(Unit) { onScreenView() }
}
