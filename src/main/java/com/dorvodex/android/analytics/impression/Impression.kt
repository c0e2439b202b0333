package com.dorvodex.android.analytics.impression

import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SourcePage

/**
 * Where a job card sits in a list: the first and last visible cards may be cut by the list's edges.
 */
enum class PositionType {
    First,
    /**
     * Lies between the first and last visible cards, so it is not cut by the list's edges.
     */
    Middle,
    Last,
}

/**
 * A job card seen in a list: its place, page and, when measured, its top edge and height in the
 * list's pixels.
 */
data class Impression(
    val sourcePage: SourcePage,
    val job: Job,
    val trackingParams: JobTrackingParams,
    val positionType: PositionType,
    val position: Int,
    val page: Int,
    val viewTop: Int = 0,
    val viewHeight: Int = 0,
)

/**
 * The cards a list shows at one moment; [containerHeight] is the list's height in pixels.
 */
data class Snapshot(
    val id: Long,
    val trigger: Int,
    val impressions: List<Impression>,
    val containerHeight: Int = 0,
)
