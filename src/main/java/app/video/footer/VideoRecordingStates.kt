package app.video.footer

import android.net.Uri

/** The steps of a video response: record, watch it back, upload, and a failed upload. */
enum class RecordingPhase {
    /**
     * Adding a phase needs a branch in both the footer and the screen's phase switch.
     */
    RECORDING,
    PREVIEWING,
    UPLOADING,
    UPLOADING_ERROR,
}

/** The camera while recording: whether it records, for how long so far, and its actions. */
data class CameraView(
    val isRecording: Boolean,
    val recordingTime: String = "00:00",
    val onRecordClick: () -> Unit = {},
    val onCancelClick: () -> Unit,
    val onEditTitleClick: () -> Unit,
    val onEditCompanyClick: () -> Unit,
    val isBackFacing: Boolean,
    val onBackClick: () -> Unit,
)

/** The recorded video the screen shows, once there is one, to record again (retry) or to send (continue). */
interface VideoSource {
    // This may be null, so readers must handle the case of no file.
    val uri: Uri?
    val onRetryClick: () -> Unit
    val onContinueClick: () -> Unit

    /** Whether the warning about uploading over mobile data is up; it goes with onWarningDismissed. */
    fun isStarted(): Boolean

    val onWarningDismissed: () -> Unit
}

/** The recorded file. */
data class Preview(
    val fileUri: Uri?,
    override val onRetryClick: () -> Unit,
    override val onContinueClick: () -> Unit,
    val cellularWarning: Boolean = false,
    override val onWarningDismissed: () -> Unit = {},
) : VideoSource {
    override val uri: Uri?
        get() = fileUri

    // Here isStarted reports only cellularWarning, which defaults to false, so the warning stays
    // off unless it is set.
    override fun isStarted() = cellularWarning
}

/** The footer reads the same state as the whole screen. */
typealias VideoFooterState = VideoRecordViewState
