/*
 * Sends one-click-apply analytics events. Each public method builds a "one_click_apply" event with
 * a fixed parameter naming what was found and the screen, then hands it to the tracker. Only
 * profile-creation-started adds an extra pair, the source page's value.
 */
package app.profileapply

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject

/**
 * Reports what a one-click apply found of the user's profile.
 */
class ProfileApplyAnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun trackNoProfile(screen: Screen) = track("no_profile", screen)

    fun trackProfileCreationStarted(screen: Screen, sourcePage: SourcePage) =
        track("profile_creation_started", screen, "source_page" to sourcePage.value)

    fun trackProfileIncomplete(screen: Screen) = track("profile_incomplete", screen)

    fun trackProfileComplete(screen: Screen) = track("profile_complete", screen)

    /**
     * The extras are spread into put after the base event is built; every method but
     * profile-creation-started passes none.
     */
    private fun track(param: String, screen: Screen, vararg extras: Pair<String, Any?>) =
        firebaseTracker.trackEvent(eventBuilder.build("one_click_apply", param, screen).put(*extras))
}
