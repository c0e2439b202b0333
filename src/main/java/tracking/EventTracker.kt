package tracking

import analytics.AnalyticsEvent

/**
 * Something that reports analytics events, such as a view model that hands them to its handler.
 */
interface EventTracker {
    /**
     * Takes one whole event; where it goes is up to the implementation.
     */
    fun trackEvent(type: AnalyticsEvent)
}
