package com.dorvodex.android.analytics.impression

import android.os.SystemClock

/**
 * Follows the cards of a list from snapshot to snapshot. A card counts as seen when it leaves the
 * screen (or a later snapshot leaves it out) after it stayed visible long enough; each job counts
 * once for this tracker.
 */
abstract class ImpressionTrackerBase(protected val viewStateKey: String) {

    private val visibleSince = LinkedHashMap<String, Pair<Impression, Long>>()
    /**
     * Never cleared, so a job is reported at most once for the life of this tracker.
     */
    private val tracked = HashSet<String>()

    abstract fun filterByVisibility(snapshot: Snapshot, impression: Impression): Boolean

    abstract fun filterByVisibleDuration(endTime: Long, startTime: Long): Boolean

    abstract fun trackImpression(impressions: Sequence<Impression>)

    fun onSnapshot(snapshot: Snapshot, time: Long = SystemClock.elapsedRealtime()) = synchronized(this) {
        val visible = snapshot.impressions.filter { filterByVisibility(snapshot, it) }.associateBy { it.job.id }
        val left = visibleSince.filterKeys { it !in visible }
        visibleSince.keys.removeAll(left.keys)
        visible.forEach { (id, impression) -> visibleSince.putIfAbsent(id, impression to time) }
        // A card seen at 1000 and gone at 2500 is judged by filterByVisibleDuration(2500, 1000). A
        // short stay is not marked, so that job can count later.
        val seen = left.values
            .filter { (impression, start) -> filterByVisibleDuration(time, start) && tracked.add(impression.job.id) }
            .map { it.first }
        if (seen.isNotEmpty()) trackImpression(seen.asSequence())
    }
}
