/*
 * Reports one account-deletion event to Firebase. The branch event builder creates an event named
 * delete_account with the parameter deleted for the DeleteAccount screen, and the tracker sends
 * it.
 */
package deleteaccount

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

class AccountDeletionTracker @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker
) {

    fun trackAccountDeletion() {
        val event = eventBuilder.build(
            event = "delete_account",
            eventParam = "deleted",
            screen = Screen.DeleteAccount
        )
        firebaseTracker.trackEvent(event)
    }
}
