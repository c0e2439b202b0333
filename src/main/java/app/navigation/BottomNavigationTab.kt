package app.navigation

import androidx.annotation.IdRes
import com.dorvodex.android.R

/** The tabs of the bottom navigation, by the id of their menu item. */
enum class BottomNavigationTab(@IdRes val menuItemId: Int) {
    /**
     * Each tab names one menu item id, and no two tabs share an id.
     */
    Home(R.id.navigation_home),
    EvleRen(R.id.navigation_jobs),
    MyJobs(R.id.navigation_saved_jobs),
    Alerts(R.id.navigation_saved_alerts),
    Profile(R.id.navigation_profile),
}
