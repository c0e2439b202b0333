package snackbar

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Shows the message in this host once for each new message. */
@Composable
fun SnackbarHostState.applySnackbar(message: String) {
    // Keyed on the message, so the same text again shows nothing until a different one arrives.
    LaunchedEffect(message) { showSnackbar(message) }
    SnackbarHost(this)
}
