package emptystate

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import banner.StatusKind
import theme.Danger

/** Shows the snackbars of [hostState] in the colour of their kind: green for success, else red. */
@Composable
fun EmptyStateSnackbarHost(kind: EmptyStateConfig.EmptyStateKind, hostState: SnackbarHostState) {
    // Every snackbar of this host takes its colour from the kind passed here, not from the
    // snackbar's own message.
    SnackbarHost(hostState) { data ->
        Snackbar(
            snackbarData = data,
            containerColor = if (kind == EmptyStateConfig.EmptyStateKind.Success) StatusKind.Success.color else Danger,
            contentColor = Color.White,
        )
    }
}
