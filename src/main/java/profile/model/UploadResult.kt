package profile.model

/** The outcome of a résumé upload: the stored résumé's id, or why it was refused. */
sealed class UploadResult {
    data class Success(val id: String) : UploadResult()

    data class Error(val type: ResumeErrorType, val cause: Throwable) : UploadResult()
}

/**
 * Each name also serves as the message of ResumeUploadException.
 */
enum class ResumeErrorType { SIZE_ERROR, FORMAT_ERROR, UNKNOWN }

/** A refused or failed résumé upload, and why. */
class ResumeUploadException(val type: ResumeErrorType, cause: Throwable?) : Exception(type.name, cause)
