package videodi

import com.dorvodex.android.features.video.VideoRecordingResponseActivity

/** Injects the video response screen; the activity component extends it. */
interface VideoRecordingComponent {
    /**
     * Fills the activity's injected members; call it before any of them is read.
     */
    fun injectVideoRecordingResponseActivity(activity: VideoRecordingResponseActivity)
}
