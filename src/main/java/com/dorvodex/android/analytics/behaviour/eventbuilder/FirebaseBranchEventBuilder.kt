package com.dorvodex.android.analytics.behaviour.eventbuilder

import app.jobs.UserRepository
import com.dorvodex.android.analytics.AnalyticsSession
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Provider

/**
 * Builds the events of every other builder: each carries what happened, the screen, the device
 * and the analytics session.
 */
class FirebaseBranchEventBuilder(
    private val deviceId: String,
    private val session: Provider<AnalyticsSession>,
) {
    /**
     * A null screen adds no screen parameter. The session is fetched from the provider at each
     * build, not once.
     */
    fun build(event: String, eventParam: String, screen: Screen?): FirebaseBranchEvent =
        FirebaseBranchEvent(event).put(
            EVENT_PARAM to eventParam,
            SCREEN to screen?.value,
            DEVICE_ID to deviceId,
            SESSION_ID to session.get().id,
        )

    /**
     * These are shared keys: a later put with one of these names replaces the value set here.
     */
    companion object {
        const val EVENT_PARAM = "event_param"
        const val SCREEN = "screen"
        const val DEVICE_ID = "device_id"
        const val SESSION_ID = "session_id"
    }
}

/**
 * The job an event is about: its id and title.
 */
internal fun FirebaseBranchEvent.putJob(job: Job): FirebaseBranchEvent = put(
    "job_id" to job.id,
    "job_title" to job.content.title,
)

/**
 * Who sent an event, and for which site: the user id is left out while no one is signed in.
 */
internal fun FirebaseBranchEvent.putUser(userRepository: UserRepository): FirebaseBranchEvent = put(
    "user_id" to userRepository.getUserId(),
    "site_id" to userRepository.getSiteId(),
)
