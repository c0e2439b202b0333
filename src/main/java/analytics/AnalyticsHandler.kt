package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject
import rating.Rating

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

    /** The review prompt went away without a rating. */
    fun trackDismissReason(reason: ReviewReason, screen: Screen) {
        trackEvent(AnalyticsEvent(APP_REVIEW, "dismissed_${reason.name.lowercase()}", screen))
    }

    fun trackRating(rating: Rating) {
        trackEvent(AnalyticsEvent(APP_REVIEW, "rated_${rating.name.lowercase()}", Screen.AppReview))
    }

    private companion object {
        const val APP_REVIEW = "app_review"
    }
}
