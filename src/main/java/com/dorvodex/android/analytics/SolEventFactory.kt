package com.dorvodex.android.analytics

import com.dorvodex.android.ng.domain.JobTrackingParams
import sol.EventType
import sol.SolEvent

/**
 * Builds the SOL event of a job: the job, the search it was found in and the search's SOL
 * metadata.
 */
object SolEventFactory {
    /**
     * The maps are joined in order, so a key in the SOL metadata replaces a base field and a key
     * in extras replaces both.
     */
    fun create(
        id: String,
        summary: String,
        eventType: EventType,
        trackingParams: JobTrackingParams,
        extras: Map<String, Any?> = emptyMap(),
    ): SolEvent = SolEvent(
        eventType,
        linkedMapOf<String, Any?>(
            "job_id" to id,
            "summary" to summary,
            "search_id" to trackingParams.searchId,
            "site_id" to trackingParams.siteId,
            "source_page" to trackingParams.searchSourcePage.value,
        ) + (trackingParams.solMetaData?.meta ?: emptyMap()) + extras,
    )
}
