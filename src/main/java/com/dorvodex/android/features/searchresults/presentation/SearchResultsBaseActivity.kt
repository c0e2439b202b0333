package com.dorvodex.android.features.searchresults.presentation

/**
 * The base of the Compose search activity: the activity component injects it.
 */
abstract class SearchResultsBaseActivity : Hilt_NewSearchActivity()
