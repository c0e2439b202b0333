package app.jobs

/**
 * Strings from the app's resources, for classes that hold no Context.
 */
interface AppResources {
    fun getString(resId: Int): String

    /**
     * formatArgs fill the string's placeholders in order.
     */
    fun getFormattedString(resId: Int, vararg formatArgs: Any): String
}
