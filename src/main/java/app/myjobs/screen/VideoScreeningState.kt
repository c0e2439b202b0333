package app.myjobs.screen

/**
 * Whether an application asks for a video answer, and how far the user got with it.
 */
data class VideoScreeningState(
    val isEnabled: Boolean,
    val status: ScreeningStatus,
) {
    enum class ScreeningStatus {
        NOT_STARTED,
        STARTED,
        SUBMITTED,
    }
}
