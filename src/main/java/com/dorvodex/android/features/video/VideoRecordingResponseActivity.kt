package com.dorvodex.android.features.video

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.video.footer.CameraView
import app.video.footer.Preview
import app.video.footer.RecordingPhase
import app.video.footer.VideoRecordViewState
import app.video.footer.showVideoRecordingScreen
import com.dorvodex.android.R
import com.dorvodex.android.features.video.data.UploadVideoResponse
import com.google.common.util.concurrent.ListenableFuture
import emptystate.EmptyStateConfig
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.PdpaSurface

/**
 * The video answer to an application that asks for one: record it (front or back camera, with a
 * timer), watch it back, and upload it with its progress; a failed upload can be retried. It
 * closes with RESULT_OK once the video is sent.
 */
class VideoRecordingResponseActivity : Hilt_VideoRecordingResponseActivity() {

    @Inject
    lateinit var uploadVideoResponse: UploadVideoResponse

    private val recorder = Recorder.Builder().build()
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private var timer: Job? = null
    private var upload: Job? = null

    private var phase by mutableStateOf(RecordingPhase.RECORDING)
    private var recording by mutableStateOf<Recording?>(null)
    private var recordedSeconds by mutableStateOf(0)
    private var videoUri by mutableStateOf<Uri?>(null)
    private var uploadProgress by mutableStateOf(0f)
    private var cellularWarning by mutableStateOf(false)
    private var message by mutableStateOf<EmptyStateConfig?>(null)

    private val jobId: String
        get() = intent.getStringExtra(EXTRA_JOB_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cellularWarning = isOnMobileData()
        setContent {
            PdpaSurface(isDashboardPage = false) {
                showVideoRecordingScreen(
                    onBackPress = ::finish,
                    viewState = viewState(),
                    cameraPreview = message,
                    recorder = recorder,
                    cameraProviderFuture = cameraProviderFuture,
                )
            }
        }
    }

    private fun viewState() = VideoRecordViewState(
        activeScreen = phase,
        uploadProgress = uploadProgress,
        cameraView = CameraView(
            isRecording = recording != null,
            recordingTime = "%02d:%02d".format(recordedSeconds / 60, recordedSeconds % 60),
            onRecordClick = ::toggleRecording,
            onCancelClick = ::cancel,
            onEditTitleClick = {},
            onEditCompanyClick = {},
            isBackFacing = false,
            onBackClick = ::finish,
        ),
        preview = Preview(
            fileUri = videoUri,
            onRetryClick = ::recordAgain,
            onContinueClick = ::startUpload,
            cellularWarning = cellularWarning,
            onWarningDismissed = { cellularWarning = false },
        ),
        jobTitle = intent.getStringExtra(EXTRA_JOB_TITLE).orEmpty(),
        companyName = intent.getStringExtra(EXTRA_COMPANY_NAME).orEmpty(),
        onClickBetaFeatureInfo = {
            message = EmptyStateConfig(R.string.video_beta_feature_info, EmptyStateConfig.EmptyStateKind.Success)
        },
    )

    private fun toggleRecording() {
        recording?.let {
            it.stop()
            return
        }
        val output = FileOutputOptions.Builder(File(cacheDir, "video-response-$jobId.mp4")).build()
        recording = recorder.prepareRecording(this, output)
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(this)) { event ->
                if (event is VideoRecordEvent.Finalize) onRecorded(event.outputResults.outputUri)
            }
        recordedSeconds = 0
        timer = lifecycleScope.launch {
            while (true) {
                delay(1000)
                recordedSeconds++
            }
        }
    }

    private fun onRecorded(uri: Uri) {
        timer?.cancel()
        recording = null
        videoUri = uri
        phase = RecordingPhase.PREVIEWING
    }

    private fun recordAgain() {
        videoUri = null
        phase = RecordingPhase.RECORDING
    }

    private fun startUpload() {
        val video = videoUri ?: return
        phase = RecordingPhase.UPLOADING
        uploadProgress = 0f
        upload = lifecycleScope.launch {
            try {
                uploadVideoResponse.upload(jobId, video) { uploadProgress = it }
                setResult(RESULT_OK)
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                phase = RecordingPhase.UPLOADING_ERROR
            }
        }
    }

    private fun cancel() {
        upload?.cancel()
        recording?.stop()
        finish()
    }

    private fun isOnMobileData(): Boolean {
        val connectivity = getSystemService(ConnectivityManager::class.java)
        return connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    companion object {
        const val EXTRA_JOB_ID = "jobId"
        const val EXTRA_JOB_TITLE = "jobTitle"
        const val EXTRA_COMPANY_NAME = "companyName"

        /** Opens the video answer to the user's application for the job. */
        fun createIntent(context: Context, jobId: String, jobTitle: String, companyName: String): Intent =
            Intent(context, VideoRecordingResponseActivity::class.java)
                .putExtra(EXTRA_JOB_ID, jobId)
                .putExtra(EXTRA_JOB_TITLE, jobTitle)
                .putExtra(EXTRA_COMPANY_NAME, companyName)
    }
}
