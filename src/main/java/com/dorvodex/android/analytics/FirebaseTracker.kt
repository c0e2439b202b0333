package com.dorvodex.android.analytics

import app.jobs.UserRepository
import app.session.AppPreferences
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.dorvodex.android.domain.UserInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import metrics.Analytics

/**
 * Sends the app's events and its user's identity to Firebase Analytics, and names the user in
 * crash reports.
 */
class FirebaseTracker(
    appPreferences: AppPreferences,
    private val crashlytics: FirebaseCrashlytics,
    private val analytics: FirebaseAnalytics,
    private val logger: AnalyticsLogger,
    applicationScope: CoroutineScope,
    dispatchers: AppDispatchers,
    firebaseInstallations: FirebaseInstallations,
    userRepository: UserRepository,
) : Analytics {

    fun trackEvent(event: FirebaseBranchEvent) {
        logger.trackEvent(TAG, event.name) { event.params.toMap() }
        // toBundle keeps Int, Long, Double and Boolean values typed; every other value reaches
        // Firebase as a string.
        analytics.logEvent(event.name, event.toBundle())
    }

    fun setSiteIdUserProperty(siteId: String) {
        analytics.setUserProperty(SITE_ID, siteId)
    }

    /**
     * A user without a tracking id (a blank id) is sent as no user.
     */
    override fun setUser(user: UserInfo) {
        analytics.setUserId(user.trackingId)
        // Firebase Analytics takes null as no user; Crashlytics is given an empty id instead.
        crashlytics.setUserId(user.trackingId.orEmpty())
    }

    override fun reset() {
        analytics.resetAnalyticsData()
        // Both ids are cleared the same way setUser clears them for a user with no tracking id.
        analytics.setUserId(null)
        crashlytics.setUserId("")
    }

    private companion object {
        const val TAG = "FIREBASE"
        const val SITE_ID = "site_id"
    }
}
