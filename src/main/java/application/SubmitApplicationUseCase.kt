package application

import app.jobs.UserRepository
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.myjobs.data.network.ApplicationRequest
import com.dorvodex.android.features.myjobs.data.network.MyJobsService
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.ng.utils.Exceptions.UserNotAuthenticatedException
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import store.UserParamStore

/**
 * Applies for a job with the signed-in user's profile; the job is then stored as applied.
 */
class SubmitApplicationUseCase @Inject constructor(
    private val service: MyJobsService,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
) {
    /**
     * Emits Loading, then the applied job's id, or the error that refused the application.
     */
    fun submit(jobId: String, siteId: String, source: SourcePage, screen: Screen): Flow<FetchResult<String>> = flow {
        // Loading is emitted before any work, so collectors can show progress at once.
        emit(FetchResult.Loading())
        val result = try {
            // With no signed-in user this throws, and the catch below turns it into an error
            // result like any other failure.
            val userId = userRepository.getUserId() ?: throw UserNotAuthenticatedException()
            service.submitApplication(userId, ApplicationRequest(jobId, siteId, source.value, screen.value))
            // The job is stored as applied only after the service call returns, so a failed call
            // leaves the stored state as it was.
            userParamStore.update(userParamStore.get(jobId).copy(isApplied = true))
            FetchResult.ContentInput(jobId)
        } catch (e: Exception) {
            FetchResult.ErrorInput(e.mapToErrorType())
        }
        emit(result)
    }
}
