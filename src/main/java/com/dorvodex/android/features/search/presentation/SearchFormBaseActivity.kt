package com.dorvodex.android.features.search.presentation

/**
 * The base of the Compose search form: the activity component injects it.
 */
abstract class SearchFormBaseActivity : Hilt_SearchFormActivity()
