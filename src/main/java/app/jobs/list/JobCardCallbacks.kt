package app.jobs.list

import com.dorvodex.android.ng.domain.Job

/**
 * What a job card of a list reports.
 */
interface JobCardCallbacks {
    /**
     * Only copy-link gets the whole Job; the other callbacks get its id.
     */
    fun onCopyLinkClick(job: Job)

    fun onApplyClicked(jobId: String)

    fun onJobTapped(jobId: String)

    fun onToggleSave(jobId: String)
}
