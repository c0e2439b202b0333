package app.profile

import java.time.Instant
import java.time.ZoneId

/** The work history as the profile view shows it. */
object ProfileEmployment {
    data class Entry(
        val company: String,
        val title: String,
        val location: String?,
        val id: String,
        val startDate: Instant,
        val isCurrent: Boolean,
        val endDate: Instant?,
        val description: String?,
    )
}

/**
 * Booleans order false before true, so sorting descending puts current jobs first. The sort is
 * stable, so equal start dates keep their input order.
 */
object ProfileUtils {
    /** Current jobs first, then the latest started. */
    fun toEntries(entries: List<ProfileEmployment.Entry>): List<ProfileEmployment.Entry> =
        entries.sortedWith(compareByDescending<ProfileEmployment.Entry> { it.isCurrent }.thenByDescending { it.startDate })

    /**
     * Follows the device's zone, so dates derived with it change if the device zone changes.
     */
    fun zone(): ZoneId = ZoneId.systemDefault()
}
