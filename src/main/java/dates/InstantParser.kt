package dates

import java.time.Instant
import java.time.OffsetDateTime

/**
 * Reads the API's ISO-8601 date-times, with an offset or in UTC ("2026-11-08T01:00:00Z").
 */
object InstantParser {
    /**
     * A text with neither an offset nor Z throws DateTimeParseException.
     */
    fun toInstant(text: String): Instant = OffsetDateTime.parse(text).toInstant()
}
