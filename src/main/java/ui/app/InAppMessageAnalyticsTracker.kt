/*
 * Listens for Firebase In-App Messaging impressions, dismissals and clicks, and reports each one
 * to InAppAnalyticsHandler. Every report carries the campaign metadata's id and name. It also
 * carries a name taken from the message title and a campaignId taken from the message body, for
 * modal, card and banner messages. Missing values are sent as empty strings, never null.
 */
package ui.app

import analytics.InAppAnalyticsHandler
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.BannerMessage
import com.google.firebase.inappmessaging.model.CardMessage
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.inappmessaging.model.ModalMessage
import javax.inject.Inject

class InAppMessageAnalyticsTracker @Inject constructor(private val inAppAnalyticsHandler: InAppAnalyticsHandler) :
    FirebaseInAppMessagingImpressionListener,
    FirebaseInAppMessagingDismissListener,
    FirebaseInAppMessagingClickListener {

    /**
     * Returns the body text of a modal, card or banner message; any other message type, or a
     * missing body, gives an empty string.
     */
    private fun getCampaignId(inAppMessage: InAppMessage): String {

        return when (inAppMessage) {

            is ModalMessage -> {
                inAppMessage.body?.text
            }

            is CardMessage -> {
                inAppMessage.body?.text
            }

            is BannerMessage -> {
                inAppMessage.body?.text
            }

            else -> null

        } ?: ""
    }

    /**
     * Reads the title text of modal, card and banner messages; any other message type yields an
     * empty string.
     */
    private fun getMessageName(inAppMessage: InAppMessage): String {

        return when (inAppMessage) {

            is ModalMessage -> {
                inAppMessage.title.text
            }

            is CardMessage -> {
                inAppMessage.title.text
            }

            is BannerMessage -> {
                inAppMessage.title.text
            }

            else -> null

        } ?: ""
    }

    override fun impressionDetected(inAppMessage: InAppMessage) {
        // Each field falls back to an empty string when campaignMetadata or the field itself is
        // null.
        val messageId = inAppMessage.campaignMetadata?.campaignId ?: ""
        val messageTitle = inAppMessage.campaignMetadata?.campaignName ?: ""

        inAppAnalyticsHandler.trackMessageDisplayed(
            messageId = messageId,
            messageTitle = messageTitle,
            messageName = getMessageName(inAppMessage),
            campaignId = getCampaignId(inAppMessage),
        )
    }

    /**
     * Sends the same fields as the impression report, but to the dismiss tracker.
     */
    override fun messageDismissed(inAppMessage: InAppMessage) {
        val messageId = inAppMessage.campaignMetadata?.campaignId ?: ""
        val messageTitle = inAppMessage.campaignMetadata?.campaignName ?: ""

        inAppAnalyticsHandler.trackMessageDismissed(
            messageId = messageId,
            messageTitle = messageTitle,
            messageName = getMessageName(inAppMessage),
            campaignId = getCampaignId(inAppMessage),
        )
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        val messageId = inAppMessage.campaignMetadata?.campaignId ?: ""
        val messageTitle = inAppMessage.campaignMetadata?.campaignName ?: ""
        // The action URL is reported as the action name; an action without a URL is sent as an
        // empty string.
        val actionName = action.actionUrl ?: ""

        inAppAnalyticsHandler.trackMessageActionClicked(
            messageId = messageId,
            messageTitle = messageTitle,
            actionName = actionName,
            messageName = getMessageName(inAppMessage),
            campaignId = getCampaignId(inAppMessage),
        )
    }
}
