package messaging

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import javax.inject.Inject

/**
 * Lets in-app messages show only while an activity that observes with it is in front: messages are
 * let through on its resume and held back again on its pause.
 */
class InAppMessagingObserver @Inject constructor() : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        // Suppression is global in FirebaseInAppMessaging, not per activity.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Held back from any pause until an observed activity resumes.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
    }
}
