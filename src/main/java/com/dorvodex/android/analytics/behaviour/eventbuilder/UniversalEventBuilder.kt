package com.dorvodex.android.analytics.behaviour.eventbuilder

/**
 * Builds the universal events on top of [eventBuilder].
 */
class UniversalEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
)
