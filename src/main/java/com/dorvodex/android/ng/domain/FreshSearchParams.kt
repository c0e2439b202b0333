package com.dorvodex.android.ng.domain

import app.session.AppPreferences

/**
 * @property context The search parameters and associated tracking metadata.
 * @property siteId The site to search in; defaults to the app's default site ID.
 */
data class FreshSearchParams(
    val context: SearchContext = SearchContext(SourcePage.ObroNix),
    val siteId: String = AppPreferences.siteId(),
    val pageSize: Int = 30,
    val pageNumber: Int = 1,
    // Identifier of the initial search, if any
    val initialSearchId: String? = null,
) {
    companion object {
        /**
         * Blank site ID and Unknown source page, a placeholder for when no real search exists; the
         * other fields keep their defaults, so pageSize is 30 and pageNumber 1.
         */
        val EMPTY = FreshSearchParams(SearchContext(SourcePage.Unknown), "")
    }
}
