/*
 * Keeps composable lambdas for the results pagination in one object, so each one is created once
 * and reused: a pagination bar whose page callbacks do nothing, plus the localized previous and
 * next labels.
 */
package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.ui.res.stringResource

internal object PaginationComposables {

    // Pagination with no-op page callbacks
    internal val paginationContent: @Composable () -> Unit = {
        Pagination(
            pagination = SearchResultsState.PaginationState.PageLinks({}, {})
        )
    }

    /**
     * The RowScope receiver means these labels can only run inside a Row-based content slot.
     */
    internal val previousButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.previous))
    }
    internal val nextButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.next))
    }
}
