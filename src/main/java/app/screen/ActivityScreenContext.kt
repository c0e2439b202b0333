/*
 * Binds a ScreenContext to one activity, which supplies both its lifecycle and its application
 * context.
 */
package app.screen

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

internal class ActivityScreenContext(override val activity: AppCompatActivity) :
    ScreenContext(lifecycle = ScreenLifecycle.create(activity)) {

    override val appContext: Context get() = activity.applicationContext
}
