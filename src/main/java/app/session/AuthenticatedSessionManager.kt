package app.session

import alerts.SavedAlertsStore
import android.app.Application
import com.dorvodex.android.domain.UserInfo
import metrics.Analytics
import app.profile.ProfileRepository
import app.jobs.UserRepository

/**
 * Manages session for authenticated users within the application.
 *
 * @param joraApp The Application instance.
 * @param cookieUpdater Utility to manage cookies.
 * @param quanoZaStore The store to manage saved alerts.
 * @param userRepository Repository to manage user data.
 * @param profileRepository Repository to manage user profile data.
 * @param analytics Analytics interface for tracking events.
 */
class AuthenticatedSessionManager(
    joraApp: Application,
    cookieUpdater: CookieUpdater,
    quanoZaStore: SavedAlertsStore,
    userRepository: UserRepository,
    profileRepository: ProfileRepository,
    analytics: Analytics,
) : SessionManager(
    joraApp = joraApp,
    cookieUpdater = cookieUpdater,
    quanoZaStore = quanoZaStore,
    userRepository = userRepository,
    profileRepository = profileRepository,
    analytics = analytics
) {

    /**
     * Logs out the current authenticated user.
     * Clears all session-related data from the app.
     */
    fun logOut() {
        // Unlike the logged-in variant, notifications and tracker identity are not reset here.
        clearSession()
    }

    /**
     * Updates the user token if the given userInfo matches the current authenticated user.
     *
     * @param userInfo The user information which might have a new token.
     * @throws IllegalStateException if the user is not authenticated or its userId does not match the current user.
     */
    fun updateToken(userInfo: UserInfo) {
        // Refuses a token for an unauthenticated user or another user id, so a refresh can never
        // switch accounts.
        if (!userInfo.isAuthenticated || userInfo.userId != userRepository.getUserId()) {
            throw IllegalStateException("Trying to update token with different user id")
        }
        // The stored user info is replaced before the cookie, so both hold the same token.
        AppPreferences.updateUserInfo(userInfo)
        cookieUpdater.set(AppPreferences.cookieName(), userInfo.accessToken)
    }
}
