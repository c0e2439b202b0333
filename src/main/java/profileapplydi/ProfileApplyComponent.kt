package profileapplydi

import com.dorvodex.android.features.profileapply.presentation.ProfileApplyActivity

/** Injects the apply-with-profile screen; the activity component extends it. */
interface ProfileApplyComponent {
    /**
     * The activity's injected fields stay unset until this is called.
     */
    fun injectProfileApplyActivity(activity: ProfileApplyActivity)
}
