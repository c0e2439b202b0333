package domain

import com.dorvodex.android.features.auth.network.AuthService
import dispatchers.AppDispatchers
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

/**
 * Asks the API to send a new-password link to an e-mail: loading, then done, or the error that
 * refused it (such as an e-mail no account uses).
 */
class ForgotPasswordUseCase @Inject constructor(
    private val authService: AuthService,
    private val dispatchers: AppDispatchers,
) {
    /**
     * Loading comes first, then ContentInput or ErrorInput; the call runs on io.
     */
    fun execute(email: String): Flow<FetchResult<Unit>> = flow<FetchResult<Unit>> {
        emit(FetchResult.Loading())
        val response = authService.resetPassword(email.trim())
        // A non-2xx response is thrown as HttpException, so catch reports it the same way as a
        // network failure.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        emit(FetchResult.ContentInput(Unit))
    }.catch { emit(FetchResult.ErrorInput(it)) }.flowOn(dispatchers.io)
}
