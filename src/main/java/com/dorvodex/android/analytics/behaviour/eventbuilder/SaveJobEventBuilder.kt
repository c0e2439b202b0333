/*
 * Builds the save_job event: the shared base event with the saving screen, then the job and then
 * the user.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen

/**
 * Events of saving a job.
 */
class SaveJobEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val userRepository: UserRepository,
) {
    /**
     * The result carries the event_param value "saved" and the source screen's value.
     */
    fun create(job: Job, source: Screen): FirebaseBranchEvent =
        eventBuilder.build("save_job", "saved", source)
            .putJob(job)
            .putUser(userRepository)
}
