/*
 * Each method builds its event through event(), which gives the "in_app_message" name with no
 * screen and the message's four identifying values, and then sends it. Action clicks also add the
 * name of the action.
 */
package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.FirebaseBranchEvent
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import javax.inject.Inject

/**
 * Reports in-app messages shown, dismissed and acted on.
 */
class InAppAnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun trackMessageDisplayed(messageId: String, messageTitle: String, messageName: String, campaignId: String) =
        firebaseTracker.trackEvent(event("displayed", messageId, messageTitle, messageName, campaignId))

    fun trackMessageDismissed(messageId: String, messageTitle: String, messageName: String, campaignId: String) =
        firebaseTracker.trackEvent(event("dismissed", messageId, messageTitle, messageName, campaignId))

    /**
     * The action name is put after the four common values.
     */
    fun trackMessageActionClicked(
        messageId: String,
        messageTitle: String,
        actionName: String,
        messageName: String,
        campaignId: String,
    ) = firebaseTracker.trackEvent(
        event("action_clicked", messageId, messageTitle, messageName, campaignId).put("action_name" to actionName),
    )

    /**
     * No screen is passed, so these events carry no screen.
     */
    private fun event(
        eventParam: String,
        messageId: String,
        messageTitle: String,
        messageName: String,
        campaignId: String,
    ): FirebaseBranchEvent = eventBuilder.build("in_app_message", eventParam, null).put(
        "message_id" to messageId,
        "message_title" to messageTitle,
        "message_name" to messageName,
        "campaign_id" to campaignId,
    )
}
