package com.dorvodex.android.analytics.behaviour.eventbuilder

/**
 * Builds the search events on top of [eventBuilder].
 */
class SearchEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
)
