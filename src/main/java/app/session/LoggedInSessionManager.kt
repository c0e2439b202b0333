package app.session

import alerts.SavedAlertsStore
import android.app.Application
import com.dorvodex.android.domain.UserInfo
import metrics.Analytics
import notification.NotificationManager
import app.profile.ProfileRepository
import reminder.ReminderRepository
import tracking.Tracker
import app.jobs.UserRepository
import javax.inject.Inject

/**
 * Manages session for logged in users within the application.
 *
 * @param joraApp The Application instance.
 * @param cookieUpdater Utility to manage cookies.
 * @param notificationManager Utility to manage notifications.
 * @param quanoZaStore The store to manage saved alerts.
 * @param reminderRepository Repository to manage reminders.
 * @param userRepository Repository to manage user data.
 * @param profileRepository Repository to manage user profile data.
 * @param analytics Analytics interface for tracking events.
 */
class LoggedInSessionManager @Inject constructor(
    joraApp: Application,
    cookieUpdater: CookieUpdater,
    private val notificationManager: NotificationManager,
    quanoZaStore: SavedAlertsStore,
    private val reminderRepository: ReminderRepository,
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
     * Logs the user out of the application.
     * Clears the session, resets the notification manager, and sets the tracker identity to the device ID.
     */
    fun logOut() {
        // The shared reset runs before the notification reset.
        clearSession()
        notificationManager.reset()
        // After logout, tracking falls back to the anonymous device id rather than a user id.
        Tracker.identify(AppPreferences.deviceId())
    }

    /**
     * Switches the currently logged-in user to a new user.
     *
     * This method stores the new user in the repository, sets the new analytics user
     * and updates the cookies with the new user's access token.
     * It then resets the notification manager and clears the saved alerts and reminder data.
     * Tracking is also re-identified with the new user's ID.
     *
     * @param newUser The new user to which the session should be switched.
     */
    fun switchUser(newUser: UserInfo) {
        // Must come before the identify call, which reads userId back from the repository.
        userRepository.updateUserInfo(newUser)
        analytics.setUser(newUser)
        // The cookie carries the new access token so later requests run as the new user.
        cookieUpdater.set(AppPreferences.cookieName(), newUser.accessToken)

        notificationManager.reset()
        // Saved alerts and reminders belong to the previous user and are cleared, unlike a full
        // logout this keeps the Google sign-in and caches.
        quanoZaStore.clear()
        reminderRepository.clearReminders()
        Tracker.identify(userRepository.getUserId())
    }
}
