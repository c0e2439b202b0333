/*
 * Reports NPS form events to Firebase. Each method builds an event from "nps", an action name and
 * null, attaches the form name under "nps_name", and passes it to the tracker.
 */
package app.analytics.nps

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import javax.inject.Inject

class NpsTracker @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    /**
     * This differs from trackFormSubmitted only in its action string.
     */
    fun trackFormOffered(npsName: String) {
        firebaseTracker.trackEvent(
            eventBuilder.build("nps", "form_offered", null)
                .put("nps_name" to npsName),
        )
    }

    fun trackFormSubmitted(npsName: String) {
        firebaseTracker.trackEvent(
            eventBuilder.build("nps", "form_submitted", null)
                .put("nps_name" to npsName),
        )
    }
}
