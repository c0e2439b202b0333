package app.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Uses midnight in UTC whatever the device zone, so the instant does not shift with the user's
 * time zone.
 */
object DateConversions {
    /** The start of [date] in UTC. */
    fun toInstant(date: LocalDate): Instant = date.atStartOfDay(ZoneOffset.UTC).toInstant()
}
