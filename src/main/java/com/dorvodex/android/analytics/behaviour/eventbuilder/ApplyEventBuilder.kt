package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository

/**
 * Builds the apply events on top of [eventBuilder], for the signed-in user of [userRepository].
 */
class ApplyEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val userRepository: UserRepository,
)
