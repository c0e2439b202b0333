package ui.app

import Cb.a_2
import Cb.c_2
import Cb.f_2
import Cb.i_2
import Cb.j_2
import analytics.InAppAnalyticsHandler
import pb.r_2
import pb.s_2
import pb.u_2

/**
 * Sends in-app message display, dismissal and action events to analytics; any missing field is
 * reported as an empty string, never null.
 */
class InAppMessageAnalyticsTracker(private val inAppAnalyticsHandler: InAppAnalyticsHandler) :
    r_2,
    s_2,
    u_2 {

    /**
     * Only the three known message kinds carry a campaign; every other kind, or a missing
     * campaign, gives "".
     */
    private fun getCampaignId(inAppMessage: i_2): String {

        return when (inAppMessage) {

            is f_2 -> {
                inAppMessage.f()?.c()
            }

            is j_2 -> {
                inAppMessage.g()?.c()
            }

            is c_2 -> {
                inAppMessage.g()?.c()
            }

            else -> null

        } ?: ""
    }

    /**
     * Message kinds not handled here report an empty name.
     */
    private fun getMessageName(inAppMessage: i_2): String {

        return when (inAppMessage) {

            is f_2 -> {
                inAppMessage.k().c()
            }

            is j_2 -> {
                inAppMessage.h().c()
            }

            is c_2 -> {
                inAppMessage.h().c()
            }

            else -> null

        } ?: ""
    }

    /**
     * Called when a message is shown; the id and title come from the optional campaign metadata.
     */
    override fun a(inAppMessage: i_2) {
        val messageId = inAppMessage.a()?.a() ?: ""
        val messageTitle = inAppMessage.a()?.b() ?: ""

        inAppAnalyticsHandler.trackMessageDisplayed(
            messageId = messageId,
            messageTitle = messageTitle,
            messageName = getMessageName(inAppMessage),
            campaignId = getCampaignId(inAppMessage),
        )
    }

    /**
     * Called when a message is dismissed, using the same field mapping as the display event.
     */
    override fun b(inAppMessage: i_2) {
        val messageId = inAppMessage.a()?.a() ?: ""
        val messageTitle = inAppMessage.a()?.b() ?: ""

        inAppAnalyticsHandler.trackMessageDismissed(
            messageId = messageId,
            messageTitle = messageTitle,
            messageName = getMessageName(inAppMessage),
            campaignId = getCampaignId(inAppMessage),
        )
    }

    /**
     * Called when an action is clicked; an action without a name is tracked with an empty action
     * name.
     */
    override fun c(inAppMessage: i_2, action: a_2) {
        val messageId = inAppMessage.a()?.a() ?: ""
        val messageTitle = inAppMessage.a()?.b() ?: ""
        val actionName = action.b() ?: ""

        inAppAnalyticsHandler.trackMessageActionClicked(
            messageId = messageId,
            messageTitle = messageTitle,
            actionName = actionName,
            messageName = getMessageName(inAppMessage),
            campaignId = getCampaignId(inAppMessage),
        )
    }
}
