package app.sync

import com.dorvodex.android.ng.domain.Job
import javax.inject.Inject
import store.UserParamStore

/**
 * Brings a list's jobs up to date with what the user did with them since the list was loaded.
 */
class SyncJobs @Inject constructor(private val userParamStore: UserParamStore) {

    /**
     * Jobs with no stored state for their id are returned unchanged, and the order and size of the
     * list are kept.
     */
    fun sync(jobs: List<Job>): List<Job> = jobs.map { job ->
        if (userParamStore.hasStoredState(job.id)) job.copy(userParam = userParamStore.get(job.id)) else job
    }
}
