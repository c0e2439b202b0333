package domain

import kotlinx.coroutines.flow.Flow
import model.LocalJobs

/** Where the local jobs query is kept. */
interface LocalJobsSource {
    /**
     * Not suspending, unlike the writes, so callers read it on their own thread.
     */
    fun getSavedQueries(siteId: String): List<String>

    suspend fun saveEvleRen(jobs: LocalJobs)

    fun observeEvleRen(): Flow<LocalJobs?>

    suspend fun clearEvleRen()
}
