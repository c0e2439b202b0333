/*
 * Remembers the most recently created activity and its primary locale, and resolves string
 * resources through that activity's resources. Only onActivityCreated changes state, so it must be
 * registered as lifecycle callbacks. Until an activity is created, lookups use the application's
 * resources.
 */
package ui.app

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import app.jobs.AppResources
import java.lang.ref.WeakReference
import java.util.Locale

internal class ActivityLocaleTracker(private val application: Application):
    Application.ActivityLifecycleCallbacks,
    AppResources {

    /**
     * Held weakly so the tracker does not keep a finished activity in memory; get() returns null
     * once the activity is collected.
     */
    private var activityReference: WeakReference<Activity>? = null
    private var currentLocale: Locale? = null

    /**
     * Uses the latest created activity's resources so that strings follow its configuration; with
     * no activity yet, or after it is collected, the application's resources are used.
     */
    private val currentResources: Resources
        get() {
            val activity = activityReference?.get()
            val context = activity ?: application

            return context.resources
        }

    // Invoked when a newly created activity reports a locale other than the last one seen.
    private fun onLocaleChanged() {
    }

    override fun getFormattedString(resId: Int, vararg formatArgs: Any): String {
        return currentResources.getString(resId, *formatArgs)
    }

    override fun getString(resId: Int): String {
        return currentResources.getString(resId)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only the first, highest-priority locale in the configuration's list is compared.
        val locale = activity.resources.configuration.locales[0]
        activityReference = WeakReference(activity)

        val previousLocale = currentLocale

        // The first activity only records its locale. Later ones call onLocaleChanged only when
        // the locale differs, for example en_US followed by fr_FR.
        if (previousLocale == null) {
            currentLocale = locale
        } else if (locale != previousLocale) {
            currentLocale = locale
            onLocaleChanged()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}
