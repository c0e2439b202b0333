// Stand-in for CameraX's preview view (see androidx/camera/CameraX.kt): with no camera it shows
// a plain dark area where the picture would be.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.DKGRAY)
    }

    /**
     * The surface request is ignored here; CameraX's view gives it a surface.
     */
    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { invalidate() }
}
