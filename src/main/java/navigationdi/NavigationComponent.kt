package navigationdi

import com.dorvodex.android.presentation.activities.NavigationActivity

/** The injector of the main shell; the activity component extends it. */
interface NavigationComponent {
    /**
     * Injects the main shell's activity.
     */
    fun injectNavigationActivity(activity: NavigationActivity)
}
