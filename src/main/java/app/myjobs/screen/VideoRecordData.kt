/*
 * Pairs whether video recording is enabled with its status, either NOT_STARTED or SUBMITTED.
 */
package app.myjobs.screen

data class VideoRecordData(
    val isRecordVideoEnabled: Boolean,
    val status: VideoRecordStatus,
) {
    enum class VideoRecordStatus {
        NOT_STARTED, SUBMITTED
    }
}
