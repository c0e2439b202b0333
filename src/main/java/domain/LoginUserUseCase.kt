package domain

import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.auth.network.AuthService
import dispatchers.AppDispatchers
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Logs in with an e-mail and a password: loading, then the signed-in user, or the error that
 * refused it.
 */
class LoginUserUseCase @Inject constructor(
    private val authService: AuthService,
    private val session: SignInSession,
    private val dispatchers: AppDispatchers,
) {
    /**
     * Loading comes first. Any failure, including one in session.start, is emitted as ErrorInput.
     * The work runs on io.
     */
    fun execute(email: String, password: String): Flow<FetchResult<UserInfo>> = flow<FetchResult<UserInfo>> {
        emit(FetchResult.Loading())
        // Only the e-mail is trimmed; the password is sent as typed.
        val token = authService.getAccessToken(AuthService.PASSWORD_GRANT, email.trim(), password)
        emit(FetchResult.ContentInput(session.start(token)))
    }.catch { emit(FetchResult.ErrorInput(it)) }.flowOn(dispatchers.io)
}
