package domain

import app.jobs.UserRepository
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.auth.network.AuthService
import com.dorvodex.android.features.auth.network.models.AccessTokenResponseBody
import dispatchers.AppDispatchers
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.withContext
import tracking.Tracker

/**
 * Starts the session of a user the API signed in: the user and its tokens join the user
 * repository, and the trackers report under the user's id.
 */
class SignInSession @Inject constructor(
    private val userRepository: UserRepository,
    private val authService: AuthService,
    private val dispatchers: AppDispatchers,
) {

    fun start(token: AccessTokenResponseBody): UserInfo {
        val user = UserInfo(
            userId = token.userId,
            accessToken = token.accessToken,
            accessTokenExpiredAt = Instant.now().epochSecond + token.expiry,
            refreshToken = token.refreshToken,
            isNewUser = token.isNewUser,
        )
        userRepository.updateUserInfo(user)
        Tracker.identify(user.userId)
        return user
    }

    /** Signs in with the token Google or Facebook gave the app (grant [AuthService.GOOGLE_GRANT] or [AuthService.FACEBOOK_GRANT]). */
    suspend fun startWithProvider(grantType: String, providerToken: String, email: String?): UserInfo =
        start(withContext(dispatchers.io) { authService.getSocialAccessToken(grantType, providerToken, email) })
}
