package app.session

import android.content.Context
import android.content.SharedPreferences
import com.dorvodex.android.domain.UserInfo
import com.dorvodex.android.ng.domain.Country
import kotlinx.serialization.json.Json
import java.time.Instant
import java.util.UUID

/**
 * The app's stored settings and signed-in user, kept in one SharedPreferences file; pending
 * migrations run when it is created. Code that holds no instance uses the companion, which reads
 * the instance created last.
 */
class AppPreferences(private val context: Context) {

    /**
     * The file name and every key below identify stored data; renaming one leaves the old value
     * behind and reads the default.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * When the key is missing, reads return UserInfo.ANONYMOUS.
     */
    private val userInfoPreference = JsonPrefDelegate(
        USER_INFO_KEY, UserInfo.ANONYMOUS, { Json }, UserInfo.serializer(), { preferences }
    )
    private var userInfoValue: UserInfo by userInfoPreference

    // Generated on the first read and kept from then on.
    private val deviceIdValue: String? by StringPrefDelegate(
        DEVICE_ID_KEY, { UUID.randomUUID().toString() }, { preferences }
    )

    /**
     * Stored under the key "countryCode". A missing or null value reads as the default country's
     * site id.
     */
    private var siteIdValue: String by PrefDelegate(
        SITE_ID_KEY, Country.defaultCountry.siteId, { preferences },
        { prefs, key, default -> prefs.getString(key, default) ?: default },
        { editor, key, value -> editor.putString(key, value) }
    )
    /**
     * Int preferences read as 0 and boolean ones as false until first written.
     */
    private var loginCountValue: Int by intPref(LOGIN_COUNT_KEY)
    private var storedLoginCountValue: Int by intPref(STORED_LOGIN_COUNT_KEY)
    private var sessionCountValue: Int by intPref(SESSION_COUNT_KEY)
    private var reviewPostponedAtValue: Int by intPref(REVIEW_POSTPONED_AT_KEY)
    private var lastActiveValue: Long by PrefDelegate(
        LAST_ACTIVE_KEY, 0L, { preferences }, SharedPreferences::getLong,
        { editor, key, value -> editor.putLong(key, value) }
    )
    private var gdprConsentRequiredValue: Boolean by booleanPref(GDPR_CONSENT_REQUIRED_KEY)
    private var consentGivenValue: Boolean by booleanPref(CONSENT_GIVEN_KEY)
    private var onboardingCompletedValue: Boolean by booleanPref(ONBOARDING_COMPLETED_KEY)
    private var rationaleShownValue: Boolean by booleanPref(RATIONALE_SHOWN_KEY)
    private var reviewPromptDisabledValue: Boolean by booleanPref(REVIEW_PROMPT_DISABLED_KEY)

    init {
        // A file without any key yet belongs to a first open, so its first-open time is accurate.
        MigrationRunner().runMigrations(MigrationOptions(preferences, accurate = preferences.all.isEmpty()))
        // Set last, so the companion reaches this instance only after its migrations ran. Creating
        // another instance replaces it.
        instance = this
    }

    private fun intPref(key: String) = PrefDelegate(
        key, 0, { preferences }, SharedPreferences::getInt,
        { editor, k, value -> editor.putInt(k, value) }
    )

    private fun booleanPref(key: String) = PrefDelegate(
        key, false, { preferences }, SharedPreferences::getBoolean,
        { editor, k, value -> editor.putBoolean(k, value) }
    )

    fun getUserInfo(): UserInfo = userInfoValue

    fun setUserInfo(userInfo: UserInfo) {
        userInfoValue = userInfo
    }

    fun getUserInfoPreference(): JsonPrefDelegate<UserInfo> = userInfoPreference

    /**
     * The signed-in user, or null when no one is signed in.
     */
    fun getSavedSession(): UserInfo? = getUserInfo().takeIf { it.isAuthenticated }

    /**
     * Throws if the delegate yields null instead of a generated id.
     */
    fun getDeviceId(): String = requireNotNull(deviceIdValue)

    fun getSiteId(): String = siteIdValue

    /**
     * Returns whether the stored site id changed.
     */
    fun setSiteId(siteId: String): Boolean {
        // An equal id skips the write and reports no change.
        if (siteIdValue == siteId) return false
        siteIdValue = siteId
        return true
    }

    /**
     * The country of the stored site id, or the default country when no country has it.
     */
    fun getCountry(): Country = Country.forSiteId(getSiteId()) ?: Country.defaultCountry

    fun getLoginCount(): Int = loginCountValue

    fun setLoginCount(count: Int) {
        loginCountValue = count
    }

    fun getStoredLoginCount(): Int = storedLoginCountValue

    fun setStoredLoginCount(count: Int) {
        storedLoginCountValue = count
    }

    fun getSessionCount(): Int = sessionCountValue

    /**
     * Each started session adds one to the session count.
     */
    fun setSessionStarted(started: Boolean) {
        // false does nothing. The count only grows here and is never reset by this class.
        if (started) sessionCountValue += 1
    }

    fun setLastActive(instant: Instant) {
        // Stored as epoch milliseconds, so precision below a millisecond is dropped.
        lastActiveValue = instant.toEpochMilli()
    }

    fun setGdprConsentRequired(required: Boolean) {
        gdprConsentRequiredValue = required
    }

    fun isGdprConsentRequired(): Boolean = gdprConsentRequiredValue

    fun isConsentGiven(): Boolean = consentGivenValue

    fun setConsentGiven(given: Boolean) {
        consentGivenValue = given
    }

    fun setOnboardingCompleted(completed: Boolean) {
        onboardingCompletedValue = completed
    }

    fun isOnboardingCompleted(): Boolean = onboardingCompletedValue

    /**
     * The session count at which the review prompt was postponed; 0 while it never was.
     */
    fun getReviewPromptCount(): Int = reviewPostponedAtValue

    fun setReviewPostponedAt(sessionCount: Int) {
        reviewPostponedAtValue = sessionCount
    }

    fun disableReviewPrompt() {
        reviewPromptDisabledValue = true
    }

    fun isReviewPromptDisabled(): Boolean = reviewPromptDisabledValue

    /**
     * The partner the app was installed through, when one was recorded.
     */
    fun partnerSource(): String? = preferences.getString(PARTNER_SOURCE_KEY, null)

    /**
     * An empty string stands in when the package has no version name.
     */
    fun appVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    companion object {
        private const val PREFERENCES_NAME = "app_preferences"
        private const val USER_INFO_KEY = "userInfoKey"
        private const val SITE_ID_KEY = "countryCode"
        private const val DEVICE_ID_KEY = "deviceId"
        private const val LOGIN_COUNT_KEY = "loginCount"
        private const val STORED_LOGIN_COUNT_KEY = "storedLoginCount"
        private const val SESSION_COUNT_KEY = "sessionCount"
        private const val LAST_ACTIVE_KEY = "lastActive"
        private const val GDPR_CONSENT_REQUIRED_KEY = "gdprConsentRequired"
        private const val CONSENT_GIVEN_KEY = "consentGiven"
        private const val ONBOARDING_COMPLETED_KEY = "onboardingCompleted"
        private const val RATIONALE_SHOWN_KEY = "notificationRationaleShown"
        private const val REVIEW_POSTPONED_AT_KEY = "reviewPostponedAt"
        private const val REVIEW_PROMPT_DISABLED_KEY = "reviewPromptDisabled"
        private const val PARTNER_SOURCE_KEY = "partnerSource"
        private const val COOKIE_NAME = "access_token"

        /**
         * Companion calls made before any AppPreferences is constructed throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: AppPreferences

        fun current(): UserInfo = instance.getUserInfo()

        fun updateUserInfo(userInfo: UserInfo) = instance.setUserInfo(userInfo)

        /**
         * The signed-in user's id, or null when no one is signed in.
         */
        fun currentUserId(): String? = current().takeIf { it.isAuthenticated }?.userId

        fun siteId(): String = instance.getSiteId()

        fun deviceId(): String = instance.getDeviceId()

        /**
         * The name of the cookie that carries the access token.
         */
        fun cookieName(): String = COOKIE_NAME

        fun setRationaleShown(shown: Boolean) {
            // Writes through the most recently created instance.
            instance.rationaleShownValue = shown
        }
    }
}
