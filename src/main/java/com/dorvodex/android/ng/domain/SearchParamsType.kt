package com.dorvodex.android.ng.domain

/**
 * Which of keywords and location a search names.
 */
enum class SearchParamsType {
    Unconstrained,
    KeywordsOnly,
    LocationOnly,
    KeywordsAndLocation,
}
