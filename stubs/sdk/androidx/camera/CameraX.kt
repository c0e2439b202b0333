// Stand-in for CameraX (androidx.camera core, lifecycle, video and view), which no registry here
// serves; the camera and microphone are devices these machines lack. Only the members the app
// calls: a provider that binds use cases to a lifecycle, camera selectors, a preview view with no
// picture, and a recorder whose recording writes its output file (no frames: a note of the
// recording's length) and reports it finalized when stopped.
package androidx.camera.core

/** A use case bound to a camera through the provider. */
abstract class UseCase

/** Front or back camera. */
class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

/** The camera's picture, shown through a surface provider. */
class Preview private constructor() : UseCase() {
    /** Where the preview is drawn. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(preview: Preview)
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        // Calls the provider at once with this Preview; CameraX sends a SurfaceRequest later.
        provider?.onSurfaceRequested(this)
    }

    class Builder {
        fun build() = Preview()
    }
}
