package notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The app's notifications on the device.
 */
class NotificationManager @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Removes every notification the app shows, as they were meant for the user who was signed in.
     */
    fun reset() {
        NotificationManagerCompat.from(context).cancelAll()
    }
}
