package jobs

import app.jobs.UserRepository
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.utils.Exceptions.UserNotAuthenticatedException
import dispatchers.AppDispatchers
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import myjobs.JobsRepository

/**
 * The signed-in user's applications on the current site, the latest first: Loading, then the
 * applied jobs or the error that kept them.
 */
class GetAppliedJobsUseCase @Inject constructor(
    private val jobsRepository: JobsRepository,
    private val dispatchers: AppDispatchers,
    private val userRepository: UserRepository,
) {
    /**
     * Each collection starts a new fetch; nothing is kept between collectors.
     */
    operator fun invoke(): Flow<FetchResult<List<Job>>> =
        fetchApplied(dispatchers, userRepository) { userId, siteId -> jobsRepository.getAppliedJobs(userId, siteId) }
}

/**
 * The same applications through the app's gateway (BFF), which the version-2 applied list reads.
 */
class GetAppliedJobsV2UseCase @Inject constructor(
    private val jobsRepository: JobsRepository,
    private val dispatchers: AppDispatchers,
    private val userRepository: UserRepository,
) {
    /**
     * The same flow and error handling as above; only the repository call differs.
     */
    operator fun invoke(): Flow<FetchResult<List<Job>>> =
        fetchApplied(dispatchers, userRepository) { userId, siteId -> jobsRepository.getAppliedJobsV2(userId, siteId) }
}

/**
 * Runs on the io dispatcher through flowOn, so a collector on the main thread isn't blocked by the
 * reads.
 */
private fun fetchApplied(
    dispatchers: AppDispatchers,
    userRepository: UserRepository,
    fetch: suspend (userId: String, siteId: String) -> List<Job>,
): Flow<FetchResult<List<Job>>> = flow {
    // Loading goes out first, so the screen can show a spinner before the user id is read.
    emit(FetchResult.Loading())
    val result = try {
        // A signed-out user ends as an ErrorInput holding UserNotAuthenticatedException, not as an
        // empty list.
        val userId = userRepository.getUserId() ?: throw UserNotAuthenticatedException()
        FetchResult.ContentInput(fetch(userId, userRepository.getSiteId()))
    } catch (e: Exception) {
        // Any Exception becomes an ErrorInput that is emitted, so the screen gets the error as a
        // value.
        FetchResult.ErrorInput(e)
    }
    emit(result)
}.flowOn(dispatchers.io)
