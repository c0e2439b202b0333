package referral

import android.net.Uri

/** Reads the campaign source and medium out of an install referrer (`utm_source=..&utm_medium=..`). */
object ReferrerParser {

    data class ReferrerInfo(val source: String?, val medium: String?)

    /** Null for a referrer that names neither. */
    fun parse(referrer: String): ReferrerInfo? {
        /**
         * Decoding once and prefixing "?" lets Uri read the referrer's pairs as an ordinary query
         * string.
         */
        val query = Uri.parse("?" + Uri.decode(referrer))
        val info = ReferrerInfo(query.getQueryParameter("utm_source"), query.getQueryParameter("utm_medium"))
        return info.takeIf { it.source != null || it.medium != null }
    }
}
