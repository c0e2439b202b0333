package deeplink

import android.net.Uri
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/** Reports the deep links the app opens: the link, and the campaign its UTM parameters name. */
class DeepLinkAnalyticsHandler @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    fun trackDeepLink(uri: Uri) {
        // The event carries the link's path and full URL. utm_source and utm_medium are null when
        // the link lacks them.
        firebaseTracker.trackEvent(
            eventBuilder.build("deep_link", uri.path.orEmpty(), Screen.External).put(
                "url" to uri.toString(),
                "utm_source" to uri.getQueryParameter("utm_source"),
                "utm_medium" to uri.getQueryParameter("utm_medium"),
            ),
        )
    }
}
