package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState
import D0.x1_2
import q0.Q_2
import v1.g_2

/**
 * Each value is a fixed composable lambda held in a singleton, so the same instance is reused on
 * every recomposition instead of a new lambda being built.
 */
internal object PaginationComposables {

    // Pagination with no-op page callbacks
    internal val paginationContent: @Composable () -> Unit = {
        Pagination(
            state = SearchResultsState.PaginationState.PageLinks({}, {})
        )
    }

    /**
     * The "previous" and "next" labels are separate lambdas, each showing a single string
     * resource.
     */
    internal val secondaryButton: @Composable Q_2.() -> Unit = {
        x1_2.b(g_2.b(R.string.previous))
    }
    internal val secondaryButtonAlt: @Composable Q_2.() -> Unit = {
        x1_2.b(g_2.b(R.string.next))
    }
}
