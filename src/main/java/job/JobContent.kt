package job

/**
 * What a job ad says.
 */
data class JobContent(
    val id: String,
    val title: String,
    val externalUrl: String? = null,
)
