package com.dorvodex.android.features.searchresults.presentation

import com.dorvodex.android.features.auth.presentation.AuthInterimConfig
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import kotlinx.serialization.Serializable

/**
 * The screens and dialogs of the search graph, as type-safe routes.
 */
@Serializable
sealed class SearchDestinations {
    /** [isCompose]: the form was opened from within the graph, so closing it goes back. */
    @Serializable
    data class SearchFormScreen(val isCompose: Boolean) : SearchDestinations()

    /**
     * SearchInputs travels inside the route, so it must serialize along with it.
     */
    @Serializable
    data class SearchResultsScreen(val searchInputs: SearchInputs) : SearchDestinations()

    @Serializable
    data object RefineSearchScreen : SearchDestinations()

    @Serializable
    data object JobAlertDialog : SearchDestinations()

    @Serializable
    data object AppRatingDialog : SearchDestinations()

    /**
     * AuthInterimConfig is part of the route, so it must serialize as well.
     */
    @Serializable
    data class AuthenticationDialog(val authInterimConfig: AuthInterimConfig) : SearchDestinations()
}
