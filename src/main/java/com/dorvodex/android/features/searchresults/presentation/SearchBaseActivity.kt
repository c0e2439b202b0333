package com.dorvodex.android.features.searchresults.presentation

/**
 * The base of the legacy search activity: the activity component injects it.
 */
abstract class SearchBaseActivity : Hilt_SearchActivity()
