// Stand-in for Firebase In-App Messaging, which no registry here serves. It keeps the listeners the
// app registers and whether messages are held back; with no campaign back end there are no
// messages, so none is ever shown and no listener is called.
package com.google.firebase.inappmessaging

import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage

fun interface FirebaseInAppMessagingImpressionListener {
    fun impressionDetected(inAppMessage: InAppMessage)
}

fun interface FirebaseInAppMessagingDismissListener {
    fun messageDismissed(inAppMessage: InAppMessage)
}

fun interface FirebaseInAppMessagingClickListener {
    fun messageClicked(inAppMessage: InAppMessage, action: Action)
}

class FirebaseInAppMessaging private constructor() {
    /**
     * Public only in this stub; Firebase In-App Messaging offers no way to read its listeners.
     */
    val listeners = mutableListOf<Any>()

    private var messagesSuppressed = false

    fun setMessagesSuppressed(suppressed: Boolean) {
        messagesSuppressed = suppressed
    }

    fun areMessagesSuppressed(): Boolean = messagesSuppressed

    fun addImpressionListener(listener: FirebaseInAppMessagingImpressionListener) {
        listeners += listener
    }

    fun addDismissListener(listener: FirebaseInAppMessagingDismissListener) {
        listeners += listener
    }

    fun addClickListener(listener: FirebaseInAppMessagingClickListener) {
        listeners += listener
    }

    companion object {
        private val instance = FirebaseInAppMessaging()

        @JvmStatic
        fun getInstance(): FirebaseInAppMessaging = instance
    }
}
