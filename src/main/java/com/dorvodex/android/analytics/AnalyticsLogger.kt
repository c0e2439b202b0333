package com.dorvodex.android.analytics

import tracking.TrackingEventViewer

/**
 * Records each event a tracker sends, under the tracker's tag, in the tracking event viewer.
 */
class AnalyticsLogger(private val trackingEventViewer: TrackingEventViewer) {

    fun trackEvent(tag: String, name: String, params: () -> Any?) {
        trackingEventViewer.show(TrackingEventViewer.TrackingEvent(tag, name, params()))
    }

    /**
     * The map is copied when the event is logged, so later changes to it are not shown.
     */
    fun trackEvent(tag: String, name: String, params: Map<String, Any>) =
        trackEvent(tag, name) { params.toMap() }
}
