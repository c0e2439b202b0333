package notification

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.dorvodex.android.R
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
        // Clears every notification the app has posted, whatever its channel.
        NotificationManagerCompat.from(context).cancelAll()
    }

    /**
     * Called once the user allowed notifications: sets up the channel job alerts are posted to.
     */
    fun requestPermission() {
        // Default importance; the channel's name is the job alerts prompt's title.
        val channel = NotificationChannelCompat.Builder(JOB_ALERTS_CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.job_alerts_prompt_title))
            .build()
        // Creating a channel that already exists keeps the user's settings for it, so calling this
        // again does no harm.
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    private companion object {
        /**
         * The channel id; a new id makes a new channel and leaves the user's settings on the old
         * one behind.
         */
        const val JOB_ALERTS_CHANNEL = "job_alerts"
    }
}
