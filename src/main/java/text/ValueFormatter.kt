package text

/**
 * Turns names written in camel case into the lower-case, underscore-separated values analytics
 * reports, such as "SavedJobs" into "saved_jobs".
 */
class ValueFormatter {
    companion object {
        /**
         * Splits only after a lower-case letter or digit: "URLPath" gives "urlpath", "Page2Up"
         * gives "page2_up".
         */
        fun fromName(name: String): String =
            name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
    }
}
