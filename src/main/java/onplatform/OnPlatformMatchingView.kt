/*
 * Renders the on-platform matching screen from its view state: loading, error, sign-up, profile
 * creation, or paged candidates. For the matching state, the paged flow becomes lazy paging items,
 * and their refresh load state picks between a spinner, an error screen built through onError, and
 * the content view. Every error screen records an analytics screen view before drawing the error.
 */
package onplatform

import androidx.compose.runtime.Composable
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.onplatform.presentation.OnPlatformMatchingFragment
import com.dorvodex.android.ng.domain.Screen
import components.ErrorState
import components.ErrorView
import components.LoadingIndicator
import emptystate.EmptyStateConfig
import impressions.ImpressionListener
import java.time.Clock
import ui.ErrorScreen

/**
 * Only the refresh state is checked, which covers the initial page load; NotLoading falls to the
 * else branch and shows content.
 */
@Composable
private fun MatchingContent(
    viewState: OnPlatformViewState.OnPlatformMatching,
    pagedCandidates: LazyPagingItems<Any>,
    clock: Clock,
    impressionDispatcher: ImpressionListener,
    onPlatformEmptyStateConfig: EmptyStateConfig?,
    onError: (Throwable) -> ErrorState,
) = when (val loadState = pagedCandidates.loadState.refresh) {
    is LoadState.Loading -> LoadingIndicator()
    is LoadState.Error -> OnPlatformErrorScreen(onError(loadState.error))
    else -> OnPlatformContentView(
        viewState = viewState,
        pagedCandidates = pagedCandidates,
        clock = clock,
        impressionDispatcher = impressionDispatcher,
        emptyStateConfig = onPlatformEmptyStateConfig
    )
}

@Composable
fun OnPlatformMatchingView(
    viewState: OnPlatformViewState,
    impressionDispatcher: ImpressionListener,
    onPlatformEmptyStateConfig: EmptyStateConfig?,
    clock: Clock,
    onError: (Throwable) -> ErrorState
) = when (viewState) {
    is OnPlatformViewState.Loading -> LoadingIndicator()
    is OnPlatformViewState.Error -> OnPlatformErrorScreen(viewState.errorScreenViewState)
    is OnPlatformViewState.OnPlatformMatching -> {
        // Collection starts only inside this branch, so the paged flow is collected only while the
        // matching state is shown.
        val pagedCandidates = viewState.pagedFlow.collectAsLazyPagingItems()
        MatchingContent(
            viewState = viewState,
            pagedCandidates = pagedCandidates,
            clock = clock,
            impressionDispatcher = impressionDispatcher,
            onPlatformEmptyStateConfig = onPlatformEmptyStateConfig,
            onError = onError
        )
    }
    is OnPlatformViewState.CreateProfile -> OnPlatformCreateProfileView(viewState = viewState)
    is OnPlatformViewState.SignUpOrSignIn -> SignUpScreen(viewState = viewState)
}

@Composable
private fun OnPlatformErrorScreen(errorState: ErrorState) {
    // Tracking is passed to ErrorScreen as its onScreenView callback, then ErrorView draws the
    // given error state.
    ErrorScreen(onScreenView = {
        trackErrorScreenView()
    })
    ErrorView(state = errorState)
}

/**
 * The view is attributed to OnPlatformMatchingFragment under the OPMError screen.
 */
private fun trackErrorScreenView() = trackScreenView(
    OnPlatformMatchingFragment::class.java,
    Screen.OPMError
)
