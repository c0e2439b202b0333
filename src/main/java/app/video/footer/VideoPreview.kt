/*
 * Shows a recorded video in a 9:16 frame of the given height, or a centred spinner on a white
 * rounded box while the preview uri is null. Two remembered flags drive it: isRunning is set by
 * tapping the play image and cleared when playback completes, and prepare is cleared by that tap
 * or a 500 ms timer. The AndroidView factory builds one VideoView with a media controller, and its
 * update block starts playback from the beginning whenever isRunning is true.
 */
package app.video.footer

import com.dorvodex.android.R

import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.constraintlayout.compose.ConstraintLayout
import kotlinx.coroutines.delay

@Composable
fun RecordedVideoPreview(viewState: VideoRecordViewState, previewHeight: Dp) {
    // Read inside update, so setting it true on a tap makes update start the video.
    val isRunning = remember { mutableStateOf(false) }
    // Starts true and is only ever set false, by the timer or the tap.
    val prepare = remember { mutableStateOf(true) }
    val ctx = LocalContext.current
    if (viewState.preview.uri != null) {
        ConstraintLayout(
            modifier = Modifier
                .height(previewHeight)
                .aspectRatio(9 / 16f)
        ) {
            val videoRef = createRef()
            val playBtn = createRef()

            // The play button is only offered for a short moment after the preview appears
            LaunchedEffect(Unit) {
                delay(500)
                prepare.value = false
            }
            AndroidView(factory = {
                VideoView(ctx).apply {
                    setVideoURI(viewState.preview.uri)
                    // Moves to 1 ms before any playback has been requested.
                    seekTo(1)
                    setOnCompletionListener {
                        // Playback is not restarted after this, and the play image stays hidden
                        // because prepare is already false.
                        isRunning.value = false
                    }
                    val mediaController = MediaController(ctx)
                    mediaController.setAnchorView(this)
                    setMediaController(mediaController)
                }
            }, modifier = Modifier
                .fillMaxWidth()
                .constrainAs(videoRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }, update = {
                if (isRunning.value) {
                    // Seeking to 0 first makes every start replay from the beginning, not from the
                    // 1 ms seek.
                    it.seekTo(0)
                    it.start()
                }
            })
            // The image shows only while the video is idle and prepare is still true.
            if (!isRunning.value && prepare.value) {
                Image(
                    painter = painterResource(R.drawable.ic_play),
                    contentDescription = stringResource(R.string.button_play),
                    modifier = Modifier
                        .padding(16.dp)
                        .clickable {
                            isRunning.value = true
                            // Clearing prepare here too keeps the image from returning after
                            // playback completes.
                            prepare.value = false
                        }
                        .constrainAs(playBtn) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                )
            }
        }
    } else {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center,
            content = {
                CircularProgressIndicator()
            }
        )
    }
}
