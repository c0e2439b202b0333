package com.dorvodex.android.features.video.data

import android.net.Uri
import androidx.core.net.toFile
import app.jobs.UserRepository
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/** Video answers to applications. */
interface VideoService {
    @PUT("users/{userId}/applications/{jobId}/video")
    suspend fun uploadVideo(
        @Path("userId") userId: String,
        @Path("jobId") jobId: String,
        @Body video: RequestBody,
    ): Response<Unit>
}

/** Sends a recorded video as the signed-in user's answer to their application for a job. */
class UploadVideoResponse @Inject constructor(
    private val service: VideoService,
    private val userRepository: UserRepository,
) {
    /**
     * The video is the recorder's file. Reports the share sent so far (0 to 1) to onProgress;
     * throws when the upload is refused or fails.
     */
    suspend fun upload(jobId: String, video: Uri, onProgress: (Float) -> Unit) {
        val userId = checkNotNull(userRepository.getUserId()) { "no user is signed in" }
        val response = service.uploadVideo(userId, jobId, VideoBody(video.toFile(), onProgress))
        if (!response.isSuccessful) throw HttpException(response)
    }
}

/** Streams the file and reports how much of it went. */
private class VideoBody(private val file: File, private val onProgress: (Float) -> Unit) : RequestBody() {
    private val length = file.length()

    override fun contentType() = "video/mp4".toMediaType()

    override fun contentLength() = length

    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(8192)
        var sent = 0L
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                onProgress(if (length > 0) sent.toFloat() / length else 1f)
            }
        }
    }
}
