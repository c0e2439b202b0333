package review

import analytics.AnalyticsEvent
import android.app.Activity
import com.dorvodex.android.ng.domain.Screen
import com.google.android.play.core.review.ReviewManagerFactory
import tracking.EventTracker

/**
 * Asks Google Play for its in-app review flow and shows it over the activity; the tracker learns
 * whether the flow was shown or could not be had.
 */
class ReviewHandler(private val activity: Activity, private val tracker: EventTracker) {

    fun show() {
        val manager = ReviewManagerFactory.create(activity)
        // When Play will not give a flow, only the unavailable event is sent and nothing is shown.
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // Completion does not tell whether the dialog actually appeared, so FLOW_SHOWN
                // only means the launch finished.
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener {
                    track(FLOW_SHOWN)
                }
            } else {
                track(FLOW_UNAVAILABLE)
            }
        }
    }

    private fun track(what: String) = tracker.trackEvent(AnalyticsEvent(EVENT, what, Screen.AppReview))

    private companion object {
        const val EVENT = "app_review"
        const val FLOW_SHOWN = "review_flow_shown"
        const val FLOW_UNAVAILABLE = "review_flow_unavailable"
    }
}
