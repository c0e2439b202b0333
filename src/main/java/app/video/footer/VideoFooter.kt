/*
 * Draws the video response screen's top bar and its footer. The footer shows the job title and
 * company from the state, a button for the beta feature info, then a row of buttons chosen by the
 * recording phase. Every button calls a callback held in the state's cameraView or preview, so the
 * screen's state owns all actions and these composables keep no state of their own.
 */
package app.video.footer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import components.PrimaryButton
import components.SecondaryButton

/**
 * TopAppBar is an experimental Material3 API, so this opt-in is needed for the call to compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoRecordingTopBar(onBackPress: () -> Unit) {
    TopAppBar(
        title = { Text(stringResource(R.string.video_response_title)) },
        navigationIcon = {
            IconButton(onClick = onBackPress) {
                // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.video_back))
            }
        },
    )
}

/** The job the video answers, and the actions of the current phase. */
@Composable
fun VideoFooter(state: VideoFooterState) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(state.jobTitle, style = MaterialTheme.typography.titleMedium)
        Text(state.companyName, style = MaterialTheme.typography.bodyMedium)
        TextButton(onClick = state.onClickBetaFeatureInfo) { Text(stringResource(R.string.video_beta_feature)) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The when covers every RecordingPhase, so a new phase needs its own branch here
            // before this compiles.
            when (state.activeScreen) {
                RecordingPhase.RECORDING -> {
                    PrimaryButton(onClick = state.cameraView.onRecordClick) {
                        // One button starts and stops recording: only its label follows
                        // isRecording, and onRecordClick must tell the two cases apart itself.
                        Text(stringResource(if (state.cameraView.isRecording) R.string.video_stop else R.string.video_record))
                    }
                    SecondaryButton(onClick = state.cameraView.onCancelClick) { Text(stringResource(R.string.cancel)) }
                }
                RecordingPhase.PREVIEWING -> {
                    PrimaryButton(onClick = state.preview.onContinueClick) { Text(stringResource(R.string.continue1)) }
                    SecondaryButton(onClick = state.preview.onRetryClick) { Text(stringResource(R.string.video_record_again)) }
                }
                // While uploading, cancelling is the only action, through the camera's cancel
                // callback.
                RecordingPhase.UPLOADING -> SecondaryButton(onClick = state.cameraView.onCancelClick) {
                    Text(stringResource(R.string.cancel))
                }
                RecordingPhase.UPLOADING_ERROR -> {
                    // After a failed upload, the preview's continue callback is used again, so
                    // retrying runs the same path as the first send.
                    PrimaryButton(onClick = state.preview.onContinueClick) { Text(stringResource(R.string.retry_upload)) }
                    SecondaryButton(onClick = state.cameraView.onCancelClick) { Text(stringResource(R.string.cancel)) }
                }
            }
        }
    }
}
