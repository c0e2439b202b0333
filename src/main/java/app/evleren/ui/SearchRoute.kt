/*
 * Either Idle or a request to open search, with its isNewSearch flag.
 */
package app.evleren.ui

sealed class SearchRoute {
    object Idle : SearchRoute()

    data class GoToSearch(
        val isNewSearch: Boolean,
    ) : SearchRoute()
}
