package splashdi

import com.dorvodex.android.features.splash.presentation.RouterActivity

/** Injects the launcher; the activity component extends it. */
interface RouterComponent {
    /**
     * Fills the launcher's injected fields from this component's graph.
     */
    fun injectRouterActivity(activity: RouterActivity)
}
