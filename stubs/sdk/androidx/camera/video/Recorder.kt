// Stand-in for CameraX's video recorder (see androidx/camera/CameraX.kt): a recording creates its
// output file when started and, when stopped, writes into it a note of how long it ran (there are
// no frames to write here) and reports it finalized with the file's uri.
package androidx.camera.video

import android.content.Context
import android.net.Uri
import androidx.camera.core.UseCase
import androidx.core.util.Consumer
import java.io.File
import java.util.concurrent.Executor

class Recorder private constructor() {
    fun prepareRecording(context: Context, options: FileOutputOptions) = PendingRecording(options.file)

    class Builder {
        fun build() = Recorder()
    }
}

class FileOutputOptions private constructor(val file: File) {
    class Builder(private val file: File) {
        fun build() = FileOutputOptions(file)
    }
}

class PendingRecording internal constructor(private val file: File) {
    var isAudioEnabled = false
        private set

    /**
     * No RECORD_AUDIO check here, unlike CameraX, which throws SecurityException when that
     * permission is not held.
     */
    fun withAudioEnabled(): PendingRecording = apply { isAudioEnabled = true }

    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        file.parentFile?.mkdirs()
        file.writeBytes(ByteArray(0))
        executor.execute { listener.accept(VideoRecordEvent.Start()) }
        return Recording(file, executor, listener)
    }
}

class Recording internal constructor(
    private val file: File,
    private val executor: Executor,
    private val listener: Consumer<VideoRecordEvent>,
) : AutoCloseable {
    private val startedAt = System.currentTimeMillis()
    private var stopped = false

    fun stop() {
        if (stopped) return
        stopped = true
        file.writeText("recording of ${System.currentTimeMillis() - startedAt} ms, audio and video\n")
        executor.execute { listener.accept(VideoRecordEvent.Finalize(OutputResults(Uri.fromFile(file)))) }
    }

    override fun close() = stop()
}

class OutputResults(val outputUri: Uri)

open class VideoRecordEvent internal constructor() {
    class Start internal constructor() : VideoRecordEvent()

    class Finalize internal constructor(val outputResults: OutputResults) : VideoRecordEvent()
}

/** Records through the recorder it is built with. */
class VideoCapture<T> private constructor(val output: T) : UseCase() {
    class Builder<T>(private val output: T) {
        fun build() = VideoCapture(output)
    }
}
