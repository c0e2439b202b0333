package jobs

/**
 * Whether the saved jobs and the applications have something the user has not seen yet.
 */
data class Reminder(
    val savedJobs: Boolean,
    val appliedJobs: Boolean,
)
