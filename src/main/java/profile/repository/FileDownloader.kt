package profile.repository

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Downloads a file to the device's Downloads folder through the system's download manager. */
class FileDownloader @Inject constructor(@ApplicationContext private val context: Context) {

    /** [token] authorises the request; the file takes the last segment of [url] as its name. */
    fun download(url: Uri, token: String): Long {
        // The token is sent as a bearer header on the download request. Without a last path
        // segment, the file is saved as resume.pdf. The notification stays after completion.
        val request = DownloadManager.Request(url)
            .addRequestHeader("Authorization", "Bearer $token")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.lastPathSegment ?: "resume.pdf")
        // Returns as soon as the download is queued. The download runs later, and the returned id
        // names it to the download manager.
        return context.getSystemService(DownloadManager::class.java).enqueue(request)
    }
}
