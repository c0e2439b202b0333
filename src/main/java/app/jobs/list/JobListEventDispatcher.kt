package app.jobs.list

import com.dorvodex.android.ng.domain.Job

/**
 * Where the job cards of a list send their taps.
 */
interface JobListEventDispatcher {
    fun saveJob(jobId: String)

    fun hideJob(jobId: String)

    fun applyJob(jobId: String)

    /**
     * Opening takes the whole Job; the other taps pass only its id.
     */
    fun openJob(job: Job)
}
