package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import javax.inject.Inject

/**
 * Reports the actions of a screen to Firebase.
 */
class AnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun trackEvent(type: AnalyticsEvent) {
        firebaseTracker.trackEvent(eventBuilder.build(type.event, type.eventParam, type.screen))
    }
}
