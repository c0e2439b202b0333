package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject

/**
 * Reports the profile tab's and the search results screen's actions to Firebase.
 */
class Analytics @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun trackProfileView(sourcePage: SourcePage) = track("profile", "viewed", Screen.Profile, sourcePage)

    fun trackCreateProfile(sourcePage: SourcePage) = track("profile", "create_started", Screen.Profile, sourcePage)

    fun trackScreenView() = track("screen_view", "shown", Screen.SearchResults)

    fun trackNotificationPermissionGranted() = track("notification_permission", "granted", Screen.SearchResults)

    private fun track(event: String, eventParam: String, screen: Screen, sourcePage: SourcePage? = null) {
        firebaseTracker.trackEvent(eventBuilder.build(event, eventParam, screen).put("source_page" to sourcePage?.value))
    }
}
