package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository

/**
 * Builds the save-search events on top of [eventBuilder], for the signed-in user of
 * [userRepository].
 */
class SaveSearchEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val userRepository: UserRepository,
) {
    /**
     * Which save-search button was tapped.
     */
    enum class SaveSearchButtonPosition {
        Sticky,

        // The save-search card between the results
        InList,
    }
}
