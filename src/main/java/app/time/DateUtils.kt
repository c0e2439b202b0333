/*
 * Formats instants as dates in a given time zone.
 */
package app.time

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Dates as the profile shows them. */
object DateUtils {
    /**
     * Day, full month name in the default locale, then the four-digit year.
     */
    fun format(instant: Instant, zone: ZoneId): String =
        DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.getDefault()).format(instant.atZone(zone))
}
