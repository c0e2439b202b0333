/*
 * Holds what the recording footer reads; the preview's uri decides between video and spinner.
 */
package app.video.footer

data class VideoRecordViewState(
    val activeScreen: RecordingPhase,
    val uploadProgress: Float = 0f,
    val cameraView: CameraView,
    val preview: VideoSource,
    val jobTitle: String = "",
    val companyName: String = "",
    val onClickBetaFeatureInfo: () -> Unit
)
