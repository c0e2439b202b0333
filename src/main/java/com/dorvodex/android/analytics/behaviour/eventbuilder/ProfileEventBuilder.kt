package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository

/**
 * Builds the profile events on top of [eventBuilder], for the signed-in user of [userRepository].
 */
class ProfileEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val userRepository: UserRepository,
)
