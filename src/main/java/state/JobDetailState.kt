package state

import android.net.Uri
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobDetail

/**
 * A loaded job detail with the links its actions open: [uri] where applying links out to,
 * [linkoutUri] the ad on its source site, [applyLink] the apply address the link-out dialog names.
 */
data class JobDetailState(
    val jobDetail: JobDetail,
    val uri: Uri?,
    val linkoutUri: Uri?,
    val applyLink: String,
) {
    /**
     * Derived from [jobDetail] on each read rather than stored, so the job and the detail never
     * disagree.
     */
    val job: Job
        get() = jobDetail.job
}
