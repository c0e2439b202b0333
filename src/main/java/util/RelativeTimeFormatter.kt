package util

import android.content.Context
import android.text.format.DateUtils
import java.time.Instant

/**
 * A past time as the app shows it next to a status or a badge: "2 days ago", or "2 days ago" in
 * its short form ("2d ago") when [abbreviated].
 */
object RelativeTimeFormatter {
    /**
     * Counted in whole minutes against the device clock, so seconds are never shown and a future
     * time reads as coming.
     */
    fun format(datetime: Instant, context: Context, abbreviated: Boolean = false): CharSequence =
        DateUtils.getRelativeTimeSpanString(
            datetime.toEpochMilli(),
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS,
            if (abbreviated) DateUtils.FORMAT_ABBREV_RELATIVE else 0,
        )
}
