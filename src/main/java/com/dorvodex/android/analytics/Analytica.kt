package com.dorvodex.android.analytics

import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SourcePage
import sol.EventType

/**
 * Job events a screen sends without holding a tracker. They go to SOL through the tracker the app
 * started; before it starts, they are dropped.
 */
object Analytica {
    /**
     * Volatile so a tracker set on one thread is seen on the others; while it is null, track()
     * sends nothing.
     */
    @Volatile
    internal var solTracker: SolTracker? = null

    enum class ClickType {
        OnSite,
        External;

        companion object {
            /** An ad that names another site as its source is opened there. */
            fun fromExternal(externalSource: String?) = if (externalSource == null) OnSite else External
        }
    }

    class ClickEvent(
        val job: Job,
        val tp: JobTrackingParams,
        val type: ClickType,
        val sourcePage: SourcePage,
    ) {
        /**
         * The event's source page replaces the one in tp; tp itself is left as it was.
         */
        fun track() {
            solTracker?.trackEvent(
                SolEventFactory.create(
                    id = job.id,
                    summary = job.content.summary(),
                    eventType = EventType.CLICK,
                    trackingParams = tp.copy(searchSourcePage = sourcePage),
                    extras = mapOf("click_type" to type.name),
                ),
            )
        }
    }
}
