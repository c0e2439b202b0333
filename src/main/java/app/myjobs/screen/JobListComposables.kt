/*
 * Holds reusable composable lambdas for a lazy job list: three content lambdas that each add a
 * 16dp spacer as a list item, and a snackbar host drawn in the success empty-state style. Since
 * they are fields of an object, each call site receives the same lambda instance.
 */
package app.myjobs.screen

import emptystate.EmptyStateConfig
import emptystate.EmptyStateSnackbarHost
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object JobListComposables {
    val spacerItemContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The caller passes in the host state, so the caller decides which snackbars are shown.
     */
    val snackbarHostContent: @Composable (SnackbarHostState) -> Unit = { hostState ->
        EmptyStateSnackbarHost(
            kind = EmptyStateConfig.EmptyStateKind.Success,
            hostState = hostState,
        )
    }

    val secondSpacerContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    val footerContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }
}
