package images

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/**
 * The images the app keeps in memory, one cache for the process.
 */
class ImageCache private constructor() {

    /**
     * Concurrent map, so callers on any thread can share it.
     */
    private val images = ConcurrentHashMap<String, Bitmap>()

    fun clear() {
        images.clear()
    }

    companion object {
        /**
         * Created with the companion, so every caller shares this one cache.
         */
        private val instance = ImageCache()

        fun instance(): ImageCache = instance
    }
}
