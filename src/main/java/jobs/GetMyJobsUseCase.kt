/*
 * Loads the signed-in user's saved jobs as a flow of fetch results. Each collection emits Loading
 * first, then one result on the IO dispatcher: the saved jobs for the user and site, or the error
 * that stopped them.
 */
package jobs

import dispatchers.AppDispatchers
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import myjobs.JobsRepository
import fetch.FetchResult
import com.dorvodex.android.ng.domain.Job
import app.jobs.UserRepository

class GetMyJobsUseCase @Inject constructor(
    private val myJobsRepository: JobsRepository,
    private val dispatcher: AppDispatchers,
    private val userRepository: UserRepository
) {
    /**
     * The flow ends once the withContext block returns, so collectors see Loading followed by
     * exactly one ContentInput or ErrorInput.
     */
    suspend fun execute(): Flow<FetchResult<List<Job>>> = channelFlow {
        withContext(dispatcher.io) {
            trySend(FetchResult.Loading())
            try {
                // A missing user id is thrown here so it is caught below and reported as
                // ErrorInput.
                val userId = userRepository.getUserId()
                    ?: throw IllegalArgumentException("Must be authenticated to call GetMyJobs")
                val siteId = userRepository.getSiteId()
                val savedJobs = myJobsRepository.getSavedJobs(userId, siteId)
                trySend(FetchResult.ContentInput(savedJobs))
            } catch (e: Exception) {
                trySend(FetchResult.ErrorInput(e))
            }
        }
    }
}
