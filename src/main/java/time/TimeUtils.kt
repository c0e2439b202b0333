package time

/**
 * Wall-clock time, which jumps when the device clock is changed; not for measuring durations.
 */
object TimeUtils {
    /**
     * The current time in milliseconds since the epoch.
     */
    fun now(): Long = System.currentTimeMillis()
}
