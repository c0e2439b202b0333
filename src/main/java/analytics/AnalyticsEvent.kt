package analytics

import com.dorvodex.android.ng.domain.Screen

/**
 * One user action to report: the event's name, what happened, and the screen it happened on.
 */
data class AnalyticsEvent(
    val event: String,
    val eventParam: String,
    val screen: Screen? = null,
)
