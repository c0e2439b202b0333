/*
 * Builds the video recording screen as a Scaffold holding a top bar, a phase area and VideoFooter.
 * The phase area stores its measured height in previewHeight and passes it to whichever view
 * viewState.activeScreen selects, so every phase gets the same space. The upload and upload-error
 * views are ConstraintLayouts fixed to that height with a 0.5625 width-to-height ratio.
 */
package app.video.footer

import com.dorvodex.android.R

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.google.common.util.concurrent.ListenableFuture
import banner.StatusBanner
import banner.StatusKind
import emptystate.EmptyStateConfig
import snackbar.applySnackbar

/**
 * Shows a warning banner with the cellular recording message and passes the action callback
 * straight to StatusBanner.
 */
@Composable
private fun showCellularWarning(onAction: () -> Unit) {
    StatusBanner(
        kind = StatusKind.Warning,
        message = stringResource(R.string.cellular_recording_warning),
        onAction = onAction
    )
}

/**
 * cameraPreview only feeds the snackbar, while recorder and cameraProviderFuture are handed on
 * unchanged to CameraRecordingView.
 */
@Composable
fun showVideoRecordingScreen(
    onBackPress: () -> Unit,
    viewState: VideoRecordViewState,
    cameraPreview: EmptyStateConfig?,
    recorder: Recorder,
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
) {
    val scaffoldState = rememberScaffoldState()
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // Starts at half the screen height, so an 800 dp screen gives 400.dp, and is replaced on the
    // first layout pass. remember has no key, so a different screenHeight read during
    // recomposition does not reset it.
    var previewHeight by remember { mutableStateOf((screenHeight * 0.5f).dp) }
    // Converts the measured pixel height into Dp.
    val density = LocalDensity.current

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { VideoRecordingTopBar(onBackPress) },
        snackbarHost = { hostState ->
            cameraPreview?.let { config -> hostState.applySnackbar(config.snackbarContent) }
        }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
            // As the only weighted child, this column gets all the height left after VideoFooter
            // is measured. Padding comes before onGloballyPositioned, so the stored height
            // excludes the 16 dp top padding.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.5825f)
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                    // The measured height drives the size of the phase views below
                    .onGloballyPositioned { layoutCoordinates ->
                        previewHeight = with(density) { layoutCoordinates.size.height.toDp() }
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                when (viewState.activeScreen) {
                    RecordingPhase.RECORDING -> {
                        // The cellular warning appears above the camera view only once the preview
                        // reports that it has started.
                        if (viewState.preview.isStarted()) {
                            showCellularWarning(viewState.preview.onWarningDismissed)
                        }
                        CameraRecordingView(previewHeight, viewState, recorder, cameraProviderFuture)
                    }

                    RecordingPhase.PREVIEWING -> {
                        RecordedVideoPreview(viewState, previewHeight)
                    }

                    RecordingPhase.UPLOADING -> {
                        showVideoUploading(viewState = viewState, previewHeight = previewHeight)
                    }

                    RecordingPhase.UPLOADING_ERROR -> {
                        showVideoUploadError(previewHeight = previewHeight)
                    }
                }
            }
            // The footer sits outside the weighted column, so it shows in every phase and its
            // height is taken first.
            VideoFooter(viewState)
        }
    }
}

@Composable
private fun showVideoUploadError(previewHeight: Dp) {
    // Height is fixed to previewHeight and aspectRatio derives the width from it, so a box 400 dp
    // tall is 225 dp wide.
    ConstraintLayout(modifier = Modifier.height(previewHeight).aspectRatio(0.5625f)) {
        val (contentRef) = createRefs()
        Row(
            modifier = Modifier.constrainAs(contentRef, ParentFillConstraints),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription leaves the icon decorative, and the text beside it carries
            // the error message.
            Icon(
                painter = painterResource(R.drawable.ic_upload_error),
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp)
            )
            Text(
                text = stringResource(R.string.camera_video_upload_error)
            )
        }
    }
}

@Composable
private fun showVideoUploading(viewState: VideoRecordViewState, previewHeight: Dp) {
    // Uses the same box as the error view.
    ConstraintLayout(modifier = Modifier.height(previewHeight).aspectRatio(0.5625f)) {
        val (progressIndicator, uploadingLabel) = createRefs()
        // uploadProgress is read as a 0 to 1 fraction, both here and in the label below.
        LinearProgressIndicator(
            progress = viewState.uploadProgress,
            modifier = Modifier.constrainAs(progressIndicator, ChildFillConstraints),
            color = MaterialTheme.colors.primaryVariant,
            backgroundColor = MaterialTheme.colors.primary.copy(alpha = 0.3f)
        )
        // The fraction becomes a whole percent by truncation, so 0.427 shows 42 and 0.999 shows
        // 99. Padding comes before constrainAs, which leaves an 8 dp gap under the bar.
        Text(
            text = stringResource(
                R.string.camera_video_uploading,
                (viewState.uploadProgress * 100).toInt()
            ),
            modifier = Modifier
                .padding(top = 8.dp)
                .constrainAs(uploadingLabel, LabelConstraints(progressIndicator))
        )
    }
}
