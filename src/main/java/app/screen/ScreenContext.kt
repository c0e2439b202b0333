/*
 * Gives a screen its activity, its application context and a ScreenLifecycle, plus permission
 * helpers. checkPermission returns Granted only for PERMISSION_GRANTED and Denied for any other
 * result. requestPermissions forwards to ActivityCompat with the activity, so the outcome arrives
 * through the activity's permission-result callback.
 */
package app.screen

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * A value of different contexts needed in a screen.
 */
sealed class ScreenContext(val lifecycle: ScreenLifecycle) {

    abstract val activity: AppCompatActivity

    abstract val appContext: Context

    open fun checkPermission(permission: String): PermissionStatus {
        return if (ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED) {
            PermissionStatus.Granted
        } else {
            PermissionStatus.Denied
        }
    }

    open fun requestPermissions(requestCode: Int, vararg permissions: String) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    companion object {

        /**
         * Wraps the activity in ActivityScreenContext, whose constructor builds the
         * ScreenLifecycle from the same activity.
         */
        fun create(activity: AppCompatActivity): ScreenContext = ActivityScreenContext(activity = activity)
    }
}
