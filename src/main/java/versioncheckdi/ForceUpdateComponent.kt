package versioncheckdi

import com.dorvodex.android.features.versioncheck.presentation.ForceUpdateActivity

/** Injects the force-update screen; the activity component extends it. */
interface ForceUpdateComponent {
    /**
     * Fills the activity's injected members; call it before any of them is read.
     */
    fun injectForceUpdateActivity(activity: ForceUpdateActivity)
}
