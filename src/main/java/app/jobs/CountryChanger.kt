/*
 * Switches the user's country in a fixed order. An equal country returns early. Otherwise the new
 * site id is set on the Firebase tracker and remote config is fetched and activated within 3_000
 * ms. Only after that succeeds does it change the stored country, recent searches, reminders,
 * notifications and the Hubble site id.
 */
package app.jobs

import searchstore.RecentSearchStore
import reminder.ReminderRepository
import app.session.RemoteConfigManager
import logging.ClipboardHelper
import notification.NotificationManager
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.HubbleTracker
import com.dorvodex.android.ng.domain.Country
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.coroutineContext
import javax.inject.Inject

class CountryChanger @Inject constructor(
    private val userRepository: UserRepository,
    private val recentSearchStore: RecentSearchStore,
    private val reminderRepository: ReminderRepository,
    private val notificationManager: NotificationManager,
    private val remoteConfigManager: RemoteConfigManager,
    private val firebaseTracker: FirebaseTracker,
    private val hubbleTracker: HubbleTracker,
) {

    suspend fun updateCountry(country: Country): CountryChangeResult {
        val currentCountry = userRepository.getCountry()
        // An equal country skips every side effect, including the tracker and remote config calls.
        if (currentCountry == country) {
            return CountryChangeResult.Unchanged
        }

        try {
            firebaseTracker.setSiteIdUserProperty(country.siteId)
            // withTimeout throws TimeoutCancellationException after 3_000 ms, which is an
            // Exception, so the catch below also handles a slow fetch.
            withTimeout(FETCH_COUNTRY_TIMEOUT_MILLIS) { remoteConfigManager.fetchThenActivate() }
        } catch (e: Exception) {
            ClipboardHelper.logger.log(e)
            // Restore the previous site id, the country stays unchanged.
            firebaseTracker.setSiteIdUserProperty(currentCountry.siteId)
            // The caller's own cancellation goes on; only a failed or timed-out fetch is Failed.
            coroutineContext.ensureActive()
            return CountryChangeResult.Failed
        }

        // These steps run only after the fetch succeeded, so a Failed result leaves the stored
        // country, searches, reminders, notifications and Hubble site id untouched.
        userRepository.updateCountry(country)
        recentSearchStore.invalidate()
        reminderRepository.clearReminders()
        notificationManager.reset()
        hubbleTracker.updateSiteId(country.siteId)
        return CountryChangeResult.Updated
    }

    private companion object {
        private const val FETCH_COUNTRY_TIMEOUT_MILLIS = 3_000L
    }
}
