/*
 * Keeps the user's identity, site country and launch, login and review counters in AppPreferences,
 * and calls UserService for the IP country lookup, the user's email and account deletion. The user
 * id and the country are mirrored into two StateFlows that are seeded from preferences at
 * construction. After that, only updateUserInfo and updateCountry change them, so writes made to
 * AppPreferences directly are not seen by observers.
 */
package app.session2

import app.country.CountryResult
import dispatchers.AppDispatchers
import app.jobs.CountryStore
import app.jobs.UserRepository
import app.session.AppPreferences
import app.network.api.UserService
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.features.common.data.network.executeApiCall
import com.dorvodex.android.features.common.data.network.executeNoContentApiCall
import com.dorvodex.android.network.models.CountryIpResponse
import com.dorvodex.android.network.models.UserDetailsResponse
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.utils.Exceptions.UserNotAuthenticatedException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.time.Instant

/**
 * UserRepository implementation backed by AppPreferences and UserService.
 */
class UserSessionRepository(
    private val userService: UserService,
    private val dispatcher: AppDispatchers,
    private val appPreferences: AppPreferences,
    private val countryRepository: CountryStore,
) : UserRepository {
    /**
     * Swaps in the store's default country only when the stored one is no longer available.
     */
    override fun refreshCountry() {
        val current = getCountry()
        if (!countryRepository.isCountryAvailable(current)) {
            val replacement = countryRepository.getDefaultCountry()
            // Going through updateCountry means countryFlow emits only if setSiteId reports a
            // change.
            updateCountry(replacement)
        }
    }

    override fun getLoginCount(): Int = appPreferences.getLoginCount()

    override suspend fun getSavedSession() = appPreferences.getSavedSession()

    override suspend fun fetchCountryFromIp(): CountryResult {
        val response: CountryIpResponse = executeApiCall(dispatcher.io) { userService.getCountryIp() }
        // Null when the response has no attributes or country code, or when forCountryCode yields
        // null for the code.
        val country = response.data.attributes?.country?.let { Country.Manager.forCountryCode(it) }
        val requiresConsent = response.data.attributes?.isGdprConsentRequired == true
        // The consent flag is saved on every successful response, whether or not the country
        // changes; a missing attribute counts as false.
        appPreferences.setGdprConsentRequired(requiresConsent)
        val currentSiteId = getSiteId()
        // Example: stored site id "x" and an IP country whose siteId is "y" gives Changed, while
        // the same site id or an unmapped country gives Unchanged. Nothing here saves the new
        // country.
        return if (country != null && country.siteId != currentSiteId) {
            CountryResult.Changed(country, requiresConsent)
        } else {
            CountryResult.Unchanged
        }
    }

    override suspend fun incrementLoginCount() {
        val count = appPreferences.getStoredLoginCount()
        // Caps the stored count at 13: a stored 12 becomes 13, and 13 or more is left unchanged.
        if (count < 13) {
            appPreferences.setStoredLoginCount(count + 1)
        }
    }

    override suspend fun setLoginCount(count: Int) {
        appPreferences.setLoginCount(count)
    }

    override fun observeUserId(): Flow<String?> = _userIdFlow

    /**
     * Seeded with null for the anonymous user, matching getUserId, so observers start from the
     * same logged-out state.
     */
    private val _userIdFlow = MutableStateFlow(appPreferences.getUserInfo().takeIf { it != UserInfo.ANONYMOUS }?.userId)

    override fun getSiteId(): String {
        return appPreferences.getSiteId()
    }

    override fun getUserId(): String? {
        val userInfo = appPreferences.getUserInfo()
        return if (userInfo == UserInfo.ANONYMOUS) null else userInfo.userId
    }

    override fun isLoggedIn(): Boolean {
        return getUserId() != null
    }

    override suspend fun fetchUserEmail(): String? {
        // Returns null without a network call when no user is signed in.
        val userId = getUserId() ?: return null
        // A failure in the request, or in reading the nested email field, is turned into null
        // rather than thrown.
        val response: UserDetailsResponse = try {
            userService.getUserDetails(userId, getSiteId())
        } catch (e: Exception) {
            return null
        }
        return try {
            response.data.attributes.email
        } catch (e: Exception) {
            null
        }
    }

    override val countryFlow: Flow<Country>
        get() = _countryFlow

    private val _countryFlow = MutableStateFlow(getCountry())

    override fun getSessionCount(): Int {
        return appPreferences.getSessionCount()
    }

    override suspend fun markSessionStarted() {
        appPreferences.setSessionStarted(true)
    }

    override fun updateUserInfo(userInfo: UserInfo?) {
        // Update preferences
        if (userInfo != null) {
            appPreferences.setUserInfo(userInfo)
        } else {
            // A null user leads to clearCache on the user-info preference instead of a save, and
            // the flow then emits null.
            appPreferences.getUserInfoPreference().clearCache()
        }
        // Update StateFlow
        _userIdFlow.value = userInfo?.userId
    }

    override suspend fun saveLastActive(instant: Instant) {
        appPreferences.setLastActive(instant)
    }

    override fun getCountry(): Country {
        return appPreferences.getCountry()
    }

    override suspend fun deleteAccount() {
        // Anonymous users get UserNotAuthenticatedException before any request is made.
        val userId = getUserId() ?: throw UserNotAuthenticatedException()
        executeNoContentApiCall(dispatcher.io) { userService.deleteUser(userId, getSiteId()) }
    }

    override fun updateCountry(country: Country): Boolean {
        val changed = appPreferences.setSiteId(country.siteId)
        // When setSiteId reports no change, countryFlow keeps its value and false is returned.
        if (changed) _countryFlow.value = country
        return changed
    }

    override suspend fun getStoredLoginCount(): Int {
        return appPreferences.getStoredLoginCount()
    }

    override suspend fun getLaunchCount(): Int = getSessionCount()

    override suspend fun getReviewPromptCount(): Int = appPreferences.getReviewPromptCount()

    override suspend fun setReviewPostponedAt(launchCount: Int) {
        appPreferences.setReviewPostponedAt(launchCount)
    }

    override suspend fun disableReviewPrompt() {
        appPreferences.disableReviewPrompt()
    }
}
