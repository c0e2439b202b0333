package domain

import app.session.LoggedInSessionManager
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.auth.network.AuthService
import com.dorvodex.android.features.auth.network.models.AccessTokenResponseBody
import dispatchers.AppDispatchers
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Starts the session of a user the API signed in: the session manager switches to the user and
 * its tokens.
 */
class SignInSession @Inject constructor(
    private val sessionManager: LoggedInSessionManager,
    private val authService: AuthService,
    private val dispatchers: AppDispatchers,
) {

    fun start(token: AccessTokenResponseBody): UserInfo {
        // expiry is added to the current epoch seconds, so it is taken as seconds from now. For
        // example, 3600 expires an hour after sign-in.
        val user = UserInfo(
            userId = token.userId,
            accessToken = token.accessToken,
            accessTokenExpiredAt = Instant.now().epochSecond + token.expiry,
            refreshToken = token.refreshToken,
            isNewUser = token.isNewUser,
        )
        // The user is switched before returning, so the caller receives a user who is already
        // active.
        sessionManager.switchUser(user)
        return user
    }

    /** Signs in with the token Google or Facebook gave the app (grant [AuthService.GOOGLE_GRANT] or [AuthService.FACEBOOK_GRANT]). */
    suspend fun startWithProvider(grantType: String, providerToken: String, email: String?): UserInfo =
        start(withContext(dispatchers.io) { authService.getSocialAccessToken(grantType, providerToken, email) })
}
