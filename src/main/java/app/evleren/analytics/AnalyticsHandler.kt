/*
 * Sends the local jobs screen's analytics. Screen view start and exit go through trackScreenView.
 * The other calls funnel through one private track, which sends a local_jobs Firebase event with
 * an action name and an optional categories string.
 */
package app.evleren.analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.evleren.presentation.EvleRenFragment
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/** Reports the local jobs screens: their views, the wizard's selections and the way to search. */
class AnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun logScreenView() = trackScreenView(EvleRenFragment::class.java, Screen.EvleRenMatches)

    fun logScreenExit() = trackScreenView(EvleRenFragment::class.java, Screen.EvleRenMatches, isVisible = false)

    /** The user asked to change the saved selections. */
    fun logApplySelections() = track("change_selections", null)

    /**
     * The ids are joined with commas, so ["12", "40"] is sent as "12,40" and an empty list as an
     * empty string.
     */
    fun trackSelection(categoryIds: List<String>) = track("select_categories", categoryIds.joinToString(","))

    fun trackSearchOpened() = track("open_search", null)

    private fun track(eventParam: String, categories: String?) {
        // Every event has the same name and screen, and only the action and categories differ.
        // Categories are null for every event except the selection event.
        firebaseTracker.trackEvent(eventBuilder.build("local_jobs", eventParam, Screen.EvleRenMatches).put("categories" to categories))
    }
}
