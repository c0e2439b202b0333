/*
 * Decides which list items count as seen and reports them as Sol impression events. The base class
 * is built with VIEW_STATE_KEY and calls these overrides with snapshot and timing values. This
 * class answers whether an item is visible enough and long enough. It then turns each accepted
 * impression into a SolEvent, logs it and sends it through SolTracker.
 */
package com.dorvodex.android.analytics.impression

import com.dorvodex.android.analytics.SolEventFactory
import com.dorvodex.android.analytics.SolTracker
import sol.EventType
import sol.SolEvent
import timber.log.Timber

class SolImpressionTracker(
    private val solTracker: SolTracker
) : ImpressionTrackerBase(VIEW_STATE_KEY) {

    override fun filterByVisibility(snapshot: Snapshot, impression: Impression): Boolean {
        return when (impression.positionType) {
            // The first item counts once its vertical midpoint is at or below the container top:
            // viewTop -40 and viewHeight 100 give 10, which is at least 0.
            PositionType.First -> impression.viewTop + (impression.viewHeight / 2.0) >= 0.0
            PositionType.Middle -> true
            // The last item needs its midpoint at or above the container height.
            PositionType.Last -> impression.viewTop + (impression.viewHeight / 2.0) <= snapshot.containerHeight
        }
    }

    override fun filterByVisibleDuration(endTime: Long, startTime: Long): Boolean {
        // A difference of 1000 or more passes, and 999 is rejected.
        return endTime - startTime >= VISIBLE_DURATION_THRESHOLD
    }

    override fun trackImpression(impressions: Sequence<Impression>) {
        // The Sequence is lazy, so each event is built, logged and sent before the next impression
        // is mapped.
        impressions
            .map { impression ->
                SolEventFactory.create(
                    id = impression.job.id,
                    summary = impression.job.content.summary(),
                    eventType = EventType.IMPRESSION,
                    trackingParams = impression.trackingParams
                )
            }
            .forEach { solEvent: SolEvent ->
                Timber.i("Impression: %s", solEvent.toLogString())
                solTracker.trackEvent(solEvent)
            }
    }

    companion object {
        private const val VISIBLE_DURATION_THRESHOLD = 1_000L
        private const val VIEW_STATE_KEY = "SolImpressionTracker"
    }
}
