package savedjobs

import app.jobs.UserRepository
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.myjobs.data.network.MyJobsService
import com.dorvodex.android.ng.utils.Exceptions.UserNotAuthenticatedException
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException
import store.UserParamStore

/**
 * Saves a job for the signed-in user, or takes it off their saved jobs, and stores the new state.
 */
class UpdateJobSaved @Inject constructor(
    private val service: MyJobsService,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
) {
    /**
     * Emits Loading, then the saved state asked for, or the error that kept it from the server.
     */
    fun update(jobId: String, siteId: String, searchId: String?, shouldSave: Boolean): Flow<FetchResult<Boolean>> = flow {
        // Loading goes out before the sign-in check, so a signed-out user sees Loading and then an
        // error.
        emit(FetchResult.Loading())
        val result = try {
            val userId = userRepository.getUserId() ?: throw UserNotAuthenticatedException()
            val response = if (shouldSave) {
                service.saveJob(userId, jobId, siteId, searchId)
            } else {
                service.deleteSavedJob(userId, jobId, siteId)
            }
            // A failed status is thrown so the catch below maps it like any other error. The
            // stored saved state then stays as it was.
            if (!response.isSuccessful) throw HttpException(response)
            // The local state changes only after the server accepted the change.
            userParamStore.update(userParamStore.get(jobId).copy(isSaved = shouldSave))
            FetchResult.ContentInput(shouldSave)
        } catch (e: Exception) {
            FetchResult.ErrorInput(e.mapToErrorType())
        }
        emit(result)
    }
}
