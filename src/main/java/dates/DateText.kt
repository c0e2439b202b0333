package dates

import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.time.Instant

/** The date in the user's locale and date settings, such as "8 Nov 2026". */
fun Instant.formatByDateString(context: Context): String = DateFormat.getMediumDateFormat(context).format(Date.from(this))
