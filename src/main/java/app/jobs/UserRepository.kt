package app.jobs

import app.country.CountryResult
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Country
import kotlinx.coroutines.flow.Flow
import java.time.Instant

/**
 * The signed-in user, the selected country and the counters kept for them.
 */
interface UserRepository {
    /**
     * Null when no user is signed in.
     */
    fun getUserId(): String?

    fun isLoggedIn(): Boolean

    /**
     * Emits the signed-in user's id, null when signed out.
     */
    fun observeUserId(): Flow<String?>

    fun updateUserInfo(userInfo: UserInfo?)

    suspend fun getSavedSession(): UserInfo?

    suspend fun fetchUserEmail(): String?

    suspend fun deleteAccount()

    /**
     * Follows the selected country; updateCountry reports when it changes.
     */
    fun getSiteId(): String

    fun getCountry(): Country

    val countryFlow: Flow<Country>

    /**
     * Returns whether the site id changed.
     */
    fun updateCountry(country: Country): Boolean

    fun refreshCountry()

    suspend fun fetchCountryFromIp(): CountryResult

    fun getLoginCount(): Int

    suspend fun setLoginCount(count: Int)

    suspend fun getStoredLoginCount(): Int

    suspend fun incrementLoginCount()

    fun getSessionCount(): Int

    suspend fun markSessionStarted()

    suspend fun saveLastActive(instant: Instant)

    suspend fun getLaunchCount(): Int

    suspend fun getReviewPromptCount(): Int

    /**
     * Takes a launch count, not a time.
     */
    suspend fun setReviewPostponedAt(launchCount: Int)

    suspend fun disableReviewPrompt()
}
