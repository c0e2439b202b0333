package keepalive

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * The service a Custom Tabs browser binds to while it shows the app's page, so the app's process
 * is kept while the user reads it.
 */
class CustomTabsKeepAlive : Service() {

    /**
     * An empty Binder: holding the binding is what keeps the process, so no methods are offered.
     */
    override fun onBind(intent: Intent?): IBinder = Binder()

    /**
     * The class name is set explicitly, so the intent names this service in the app's own package.
     */
    companion object {
        /** The intent that names this service, as the keep-alive extra of a Custom Tabs intent. */
        fun keepAliveExtra(context: Context): Intent =
            Intent().setClassName(context.packageName, CustomTabsKeepAlive::class.java.name)
    }
}
