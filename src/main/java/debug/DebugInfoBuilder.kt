/*
 * Assembles a plain-text debug report for the device and signed-in user. Three Firebase
 * identifiers are fetched one after another, and each helper turns any failure into null. They are
 * then combined with build fields, stored preferences, the account email and the current analytics
 * session id into one multi-line string.
 */
package debug

import android.os.Build
import app.session.AppPreferences
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.dorvodex.android.analytics.AnalyticsSession
import kotlinx.coroutines.tasks.await
import javax.inject.Inject

class DebugInfoBuilder @Inject constructor(
    private val appPreferences: AppPreferences,
    private val getEmailAddressUseCase: GetEmailAddressUseCase,
    private val firebaseInstallations: FirebaseInstallations,
    private val firebaseMessaging: FirebaseMessaging
) {

    suspend fun buildDebugInfo(): String {
        // Firebase values are looked up first; a failed lookup is shown as "<N/A>"
        val installationToken = fetchToken()
        val installationId = fetchInstallationId()
        val fcmToken = fetchFcmToken()
        // trimIndent removes the shared leading indentation and the blank first and last lines, so
        // each line starts at its label.
        return """
            DEBUG INFO
            Application: com.example.careers
            Version: 4.34.0
            Platform: Android
            OS: ${Build.VERSION.SDK_INT}
            Manufacture: ${Build.MANUFACTURER}
            Model: ${Build.MODEL}
            Device: ${appPreferences.getDeviceId()}
            User: ${appPreferences.getUserInfo().userId}
            Email(account): ${getEmailAddressUseCase.getEmailAddress()}
            Session: ${AnalyticsSession.current.id}
            Firebase installation id: ${installationId ?: "<N/A>"}
            Firebase installation token: ${installationToken ?: "<N/A>"}
            FCM token: ${fcmToken ?: "<N/A>"}
    """.trimIndent()
    }


    /**
     * runCatching is inline, so the return inside it exits this function with the token directly,
     * and getOrNull only supplies null when getToken or await throws. Passing false asks for the
     * cached token rather than a forced refresh.
     */
    private suspend fun fetchToken(): String? {
        return runCatching {
            val token = firebaseInstallations.getToken(false).await()
            return token?.token
        }.getOrNull()
    }

    private suspend fun fetchInstallationId(): String? {
        return runCatching {
            return firebaseInstallations.id.await()
        }.getOrNull()
    }

    private suspend fun fetchFcmToken(): String? {
        return runCatching {
            return firebaseMessaging.token.await()
        }.getOrNull()
    }

}
