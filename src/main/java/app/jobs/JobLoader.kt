/*
 * Assembles a Job for one id by combining its content from JobContentStore with its user
 * parameters from UserParamStore, both looked up by that id.
 */
package app.jobs

import com.dorvodex.android.ng.domain.Job
import store.JobContentStore
import store.UserParamStore
import javax.inject.Inject

class JobLoader @Inject constructor(
    private val jobContentStore: JobContentStore,
    private val userParamStore: UserParamStore,
) {

    fun loadJob(jobId: String): Job {
        return Job(
            content = jobContentStore.getContent(jobId),
            userParam = userParamStore.get(jobId),
        )
    }
}
