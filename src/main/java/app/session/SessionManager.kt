package app.session

import alerts.SavedAlertsStore
import android.app.Application
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.dorvodex.android.R
import images.ImageCache
import io.reactivex.rxjava3.core.Single
import metrics.Analytics
import preferences.PreferencesCache
import app.profile.ProfileRepository
import tasks.TaskResultCallable
import app.tasks.TaskSingleOnSubscribe
import app.jobs.UserRepository

/**
 * Manages the session for the application.
 *
 * @property joraApp The Application instance.
 * @property cookieUpdater Utility to manage cookies.
 * @property quanoZaStore The store to manage saved alerts.
 * @property userRepository Repository to manage user data.
 * @property profileRepository Repository to manage user profile data.
 * @property analytics Analytics interface for tracking events.
 */
abstract class SessionManager(
    private val joraApp: Application,
    protected val cookieUpdater: CookieUpdater,
    protected val quanoZaStore: SavedAlertsStore,
    protected val userRepository: UserRepository,
    private val profileRepository: ProfileRepository,
    protected val analytics: Analytics,
) {

    /**
     * Clears the current session state for the application.
     *
     * This function performs the following actions:
     * - Clears out the [userRepository] user data.
     * - Resets any tracked [analytics].
     * - Clears user [profileRepository].
     * - Clears out the [cookieUpdater].
     * - Clears any caches.
     * - Signs out from Google accounts.
     * - Clears any saved alerts in [quanoZaStore].
     */
    protected fun clearSession() {
        // The user is cleared first, before the analytics, profile and cookie resets.
        userRepository.updateUserInfo(null)
        analytics.reset()
        profileRepository.clear()
        cookieUpdater.clear()
        clearCaches()
        signOutGoogle()
        quanoZaStore.clear()
    }

    /**
     * Clears out any caches related to images and preferences.
     * Resets the image cache and clears out the stored preferences cache.
     */
    private fun clearCaches() {
        ImageCache.instance().clear()
        // Passing null empties the preferences cache.
        PreferencesCache.set(null)
    }

    /**
     * Signs a user out of their Google Account using the GoogleSignIn client.
     * This method configures the sign-in options, starts the sign-out and wraps
     * the resulting task; the wrapper is not subscribed to.
     */
    private fun signOutGoogle() {
        // Options must carry the same web client id used at sign-in for the client to refer to the
        // same account session.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(joraApp.getString(R.string.web_client_id))
            .build()
        val googleSignInClient = GoogleSignIn.getClient(joraApp, gso)
        val signOutTask = googleSignInClient.signOut()
        // An already finished sign-out task is wrapped as a callable result; a pending one is
        // wrapped to emit on completion.
        if (signOutTask.isComplete) {
            Single.fromCallable(TaskResultCallable(signOutTask))
        } else {
            Single.create(TaskSingleOnSubscribe(signOutTask))
        }
    }
}
