/*
 * Pairs a badge with an optional engagement-state timestamp that defaults to null.
 */
package app.myjobs.screen

import java.time.Instant

data class FreshnessBadgeViewState(
    val badge: Badge,
    val userEngagementStateUpdatedAt: Instant? = null
)
