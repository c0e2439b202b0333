package jobdetaildi

import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity

/** Injects the job detail screen; the activity component extends it. */
interface JobDetailComponent {
    /**
     * Sets the activity's injected fields; call it before any of them are read.
     */
    fun injectJobDetailActivity(activity: JobDetailActivity)
}
