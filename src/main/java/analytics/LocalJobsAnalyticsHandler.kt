package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/** Reports an opening of the local jobs tab, and whether the user had saved its selections then. */
class LocalJobsAnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    /**
     * has_selections is sent as a Boolean, not as text.
     */
    fun trackEvleRen(hasSelections: Boolean) {
        firebaseTracker.trackEvent(eventBuilder.build("local_jobs", "open_tab", Screen.EvleRenMatches).put("has_selections" to hasSelections))
    }
}
