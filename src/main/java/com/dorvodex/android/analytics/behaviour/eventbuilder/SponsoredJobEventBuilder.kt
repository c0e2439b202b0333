/*
 * Builds the sponsored_job click event from the shared base event plus the user, with no job
 * attached.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.dorvodex.android.ng.domain.Screen

/**
 * Events of sponsored jobs.
 */
class SponsoredJobEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val userRepository: UserRepository,
) {
    /**
     * No job id or title is added here, unlike the save and job-detail events.
     */
    fun sponsoredJobClick(source: Screen): FirebaseBranchEvent =
        eventBuilder.build("sponsored_job", "clicked", source)
            .putUser(userRepository)
}
