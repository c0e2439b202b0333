/*
 * Shows a 9:16 front- or back-camera preview with an overlay on top: a red-dot timer while
 * recording, otherwise a button that switches cameras. `CameraRecordingView` remembers one
 * `PreviewView` and one selector state, then gives both to `CameraPreviewFactory` (binds the
 * camera when the view is created) and `CameraToggleAction` (flips the selector and binds again).
 * Both paths go through `bindCamera`, which unbinds everything and then binds a new Preview and
 * VideoCapture built on the shared `Recorder`. Both block on the provider future before binding.
 */
package app.video.footer

import com.dorvodex.android.R
import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import theme.recordingTextColor

/**
 * Width comes from the height through the 9:16 aspect ratio; for example, a 320dp `previewHeight`
 * gives a 180dp-wide box.
 */
@Composable
fun CameraRecordingView(
    previewHeight: Dp,
    viewState: VideoRecordViewState,
    recorder: Recorder,
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current

    // 1. 无论 LocalDensity 怎么变，这个 View 实例在 Composable 的生命周期内是稳定的
    val previewView = remember { PreviewView(context) }

    // The camera choice starts on the front camera and is shared by reference with the factory and
    // the toggle action. No composable reads it, so changing it does not cause recomposition.
    val cameraSelector = remember { mutableStateOf(CameraSelector.DEFAULT_FRONT_CAMERA) }

    ConstraintLayout(
        modifier = Modifier
            .height(previewHeight)
            .aspectRatio(9f / 16f)
    ) {
        // One reference is enough, because only one of the two overlays is ever composed at a
        // time.
        val (overlayRef) = createRefs()

        // Remembering the factory with these keys keeps the same instance across recompositions
        // until the view, future, owner or recorder changes.
        val previewFactory = remember(previewView, cameraProviderFuture, lifecycleOwner, recorder) {
            CameraPreviewFactory(
                view = previewView,
                future = cameraProviderFuture,
                lifecycleOwner = lifecycleOwner,
                recorder = recorder,
                cameraSelector = cameraSelector
            )
        }
        AndroidView(
            factory = previewFactory,
            modifier = Modifier.fillMaxSize()
        )

        // The order of the modifiers matters: the first 16dp padding is an outer margin, the black
        // pill is drawn inside it, and the last padding insets the content within the pill.
        if (viewState.cameraView.isRecording) {
            // 录制中：红点 + 文本
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .background(color = Color.Black, shape = RoundedCornerShape(16.dp))
                    .constrainAs(overlayRef, FullConstraints)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(color = MaterialTheme.colorScheme.error, shape = CircleShape)
                    )
                    // Horizontal padding of 2dp on each side gives a 4dp gap between the dot and
                    // the time text.
                    Spacer(modifier = Modifier.padding(horizontal = 2.dp))
                    Text(
                        text = viewState.cameraView.recordingTime,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.recordingTextColor
                        )
                    )
                }
            }
        } else {
            // 未录制：切换前后摄像头
            Image(
                painter = painterResource(R.drawable.ic_switch_camera),
                contentDescription = stringResource(R.string.switch_camera),
                modifier = Modifier
                    .padding(16.dp)
                    .clickable(
                        onClick = remember(cameraProviderFuture, lifecycleOwner, previewView, recorder) {
                            // The toggle only exists while not recording, so this button cannot
                            // switch cameras during a recording. The selector is left out of the
                            // keys because its state object never changes.
                            CameraToggleAction(
                                future = cameraProviderFuture,
                                lifecycleOwner = lifecycleOwner,
                                previewView = previewView,
                                recorder = recorder,
                                cameraSelector = cameraSelector
                            )
                        }
                    )
                    .constrainAs(overlayRef, PartialConstraints)
            )
        }
    }
}


/**
 * These helpers only read and write the shared state. Readers get the latest value at call time,
 * not at composition time.
 */
fun getCameraSelector(cameraSelector: MutableState<CameraSelector>) = cameraSelector.value
fun setCameraSelector(cameraSelector: MutableState<CameraSelector>, value: CameraSelector) {
    cameraSelector.value = value
}

fun bindCamera(
    cameraProvider: ProcessCameraProvider,
    lifecycleOwner: LifecycleOwner,
    previewView: PreviewView,
    cameraSelector: CameraSelector,
    recorder: Recorder
) {
    try {
        // Unbinding first lets a new selector replace the current binding instead of adding use
        // cases on top of the ones already bound.
        cameraProvider.unbindAll() // 先解绑所有
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Each call builds a new VideoCapture around the same Recorder, so the recorder instance
        // is reused across camera switches.
        val videoCapture = VideoCapture.Builder(recorder).build()

        cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector,
            preview,
            videoCapture
        )

    } catch (e: Exception) {
        // Any exception after `unbindAll` is only printed, which leaves the camera with nothing
        // bound and no error reported to the caller.
        e.printStackTrace()
    }
}

private class CameraPreviewFactory(
    private val view: PreviewView,
    private val future: ListenableFuture<ProcessCameraProvider>,
    private val lifecycleOwner: LifecycleOwner,
    private val recorder: Recorder,
    private val cameraSelector: MutableState<CameraSelector>
) : (Context) -> PreviewView {
    override fun invoke(context: Context): PreviewView {
        // Clips the preview's drawing to the view's outline.
        view.clipToOutline = true
        // `get()` blocks the calling thread until the camera provider is ready.
        val cameraProvider = future.get() // 同步获取
        bindCamera(
            cameraProvider = cameraProvider,
            lifecycleOwner = lifecycleOwner,
            previewView = view,
            cameraSelector = getCameraSelector(cameraSelector),
            recorder = recorder
        )
        // Returns the remembered view rather than a new one, so every call hands back the same
        // `PreviewView`.
        return view
    }
}

/**
 * Links the top, start and end edges, which centres the recording pill horizontally along the top
 * edge.
 */
private object FullConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
    }
}

/**
 * Links only the top and start edges, which places the switch button in the top-start corner.
 */
private object PartialConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
    }
}

private class CameraToggleAction(
    private val future: ListenableFuture<ProcessCameraProvider>,
    private val lifecycleOwner: LifecycleOwner,
    private val previewView: PreviewView,
    private val recorder: Recorder,
    private val cameraSelector: MutableState<CameraSelector>
) : () -> Unit {
    override fun invoke() {
        // A two-way flip: back becomes front, and anything else becomes back. From the initial
        // front camera, the first tap picks back and the second returns to front.
        val nextSelector = if (getCameraSelector(cameraSelector) == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // The new value is stored before binding, so later creations of the view use it even if
        // the bind below fails.
        setCameraSelector(cameraSelector, value = nextSelector)
        val cameraProvider = future.get() // 同步获取
        bindCamera(
            cameraProvider = cameraProvider,
            lifecycleOwner = lifecycleOwner,
            previewView = previewView,
            cameraSelector = getCameraSelector(cameraSelector),
            recorder = recorder
        )
    }
}
