package job

/**
 * What the user did with a job.
 */
data class UserParam(
    val jobId: String,
    val isApplied: Boolean = false,
    val isSaved: Boolean = false,
)
