package com.dorvodex.android.features.home.presentation

import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.features.common.presentation.BaseFragment
import com.dorvodex.android.ng.domain.Screen

/** The injector of [DashboardFragment]; the fragment component extends it. */
interface DashboardComponent {
    /**
     * The fragment's component implements this, and inject() casts to it.
     */
    fun injectDashboardFragment(fragment: DashboardFragment)
}

/** The Hilt base of [DashboardFragment]: it injects the fragment once and reports its [screen] on each resume. */
abstract class Hilt_DashboardFragment : BaseFragment() {

    /**
     * The screen each resume is reported as.
     */
    abstract val screen: Screen

    /**
     * Guards against the repeated calls BaseFragment allows for inject().
     */
    private var injected = false

    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as DashboardComponent).injectDashboardFragment(this as DashboardFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after super.onResume on every resume, so each return to the dashboard counts as a
        // view.
        ScreenViewTracking.trackScreenView(this, screen)
    }
}
