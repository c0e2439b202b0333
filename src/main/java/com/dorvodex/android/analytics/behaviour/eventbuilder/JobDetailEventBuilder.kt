package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage

/**
 * Events of a job's detail.
 */
class JobDetailEventBuilder(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val userRepository: UserRepository,
) {
    /**
     * A job is opened from [sourcePage] of the [source] screen.
     */
    fun viewJob(job: Job, sourcePage: SourcePage, source: Screen): FirebaseBranchEvent =
        eventBuilder.build("view_job", "opened", source)
            .putJob(job)
            .putUser(userRepository)
            .put("source_page" to sourcePage.value)
}
