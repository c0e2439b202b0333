package com.dorvodex.android.analytics

import android.content.Context
import app.jobs.UserRepository
import app.session.AppPreferences
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.google.firebase.analytics.FirebaseAnalytics
import dispatchers.AppDispatchers
import io.branch.referral.util.BranchEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the app's events to Branch. Branch queues an event only once its session has started; until
 * then the event is kept by the logger alone.
 */
class BranchTracker(
    appPreferences: AppPreferences,
    private val context: Context,
    private val logger: AnalyticsLogger,
    applicationScope: CoroutineScope,
    dispatchers: AppDispatchers,
    analytics: FirebaseAnalytics,
    userRepository: UserRepository,
) {
    fun trackEvent(event: FirebaseBranchEvent) {
        // Logged before Branch is called, so the viewer shows the event even when Branch does not
        // queue it.
        logger.trackEvent(TAG, event.name) { event.params.toMap() }
        BranchEvent(event.name).apply {
            // Branch gets every value as text: 3 becomes "3" and true becomes "true".
            event.params.forEach { (key, value) -> addCustomDataProperty(key, value.toString()) }
        }.logEvent(context)
    }

    private companion object {
        const val TAG = "BRANCH"
    }
}
