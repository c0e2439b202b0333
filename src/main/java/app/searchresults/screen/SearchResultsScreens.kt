/*
 * Two composables render a search results screen from a SearchResultsState. Each wraps a Material
 * Scaffold around SearchResultsScaffold, whose top bar is SearchHeaderBar built from the header
 * view state, the back handler and the search-field callback. The content is chosen by the state's
 * subtype. The two functions differ only in that NewSearchResultsScreen passes a SnackbarHostState
 * to the Scaffold's snackbar host. State is only read here, and user actions leave through
 * SearchResultsCallbacks.
 */
package app.searchresults.screen

import components.ErrorView
import components.LoadingIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState
import java.time.Clock
import header.SearchHeaderBar
import com.dorvodex.android.features.searchresults.presentation.view.header.SearchHeaderViewState
import header.SearchResultsScaffold
import search.ui.SearchResultsCallbacks

/**
 * The caller keeps snackbarHostState, so snackbars shown through it appear in this Scaffold's
 * host.
 */
@Composable
fun NewSearchResultsScreen(
    callback: SearchResultsCallbacks,
    headerViewState: SearchHeaderViewState,
    serpViewState: SearchResultsState,
    clock: Clock,
    snackbarHostState: SnackbarHostState,
    onBackClicked: () -> Unit,
) {
    // The Scaffold's paddingValues are forwarded only to ResultsList, and the other branches
    // ignore them.
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }, content = { paddingValues ->
        SearchResultsScaffold(
            topBar = { SearchHeaderBar(headerViewState, { onBackClicked() }, callback::onSearchFieldClicked) },
            content = {
                when (serpViewState) {
                    // Initial and Loading share one loading indicator, so the state before any
                    // load looks the same as a load in progress.
                    SearchResultsState.Initial, SearchResultsState.Loading -> {
                        LoadingIndicator()
                    }

                    is SearchResultsState.PaginationState -> {
                        // The pagination state itself goes in as results, and the save action
                        // reuses callback.saveSearch through a method reference.
                        ResultsList(
                            results = serpViewState, callback = callback, clock = clock,
                            onSaveSearchClicked = callback::saveSearch,
                            paddingValues = paddingValues,
                        )
                    }

                    is SearchResultsState.ViewState -> {
                        NoResultsScreen(serpViewState)
                    }

                    is SearchResultsState.Error -> {
                        // The lambda given to ErrorView hands the same exception back to
                        // callback.onSearchError.
                        ErrorView(serpViewState.exception) { callback.onSearchError(serpViewState.exception) }
                    }
                }
            })
    })
}

/**
 * The layout matches NewSearchResultsScreen but has no snackbar host, so there is no snackbar
 * parameter.
 */
@Composable
fun SearchResultsScreen(
    callback: SearchResultsCallbacks,
    headerViewState: SearchHeaderViewState,
    serpViewState: SearchResultsState,
    clock: Clock,
    onBackClicked: () -> Unit,
) {
    // Here too, paddingValues reach only ResultsList.
    Scaffold(content = { paddingValues ->
        SearchResultsScaffold(
            topBar = { SearchHeaderBar(headerViewState, { onBackClicked() }, callback::onSearchFieldClicked) },
            content = {
                when (serpViewState) {
                    SearchResultsState.Initial, SearchResultsState.Loading -> {
                        LoadingIndicator()
                    }

                    is SearchResultsState.PaginationState -> {
                        ResultsList(
                            results = serpViewState, callback = callback, clock = clock,
                            onSaveSearchClicked = callback::saveSearch,
                            paddingValues = paddingValues,
                        )
                    }

                    is SearchResultsState.ViewState -> {
                        NoResultsScreen(serpViewState)
                    }

                    is SearchResultsState.Error -> {
                        ErrorView(serpViewState.exception) { callback.onSearchError(serpViewState.exception) }
                    }
                }
            })
    })
}
