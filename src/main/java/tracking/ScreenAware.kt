package tracking

import com.dorvodex.android.ng.domain.Screen

/** A part of the UI that names the screen it shows. */
interface ScreenAware {
    /**
     * The screen this part reports itself as.
     */
    val screen: Screen
}
