/*
 * Turns each log-in, sign-up and password-screen action into one analytics event. The event name
 * says which flow it belongs to and the parameter says what happened; the event goes to the shared
 * handler.
 */
package tracking

import analytics.AnalyticsEvent
import analytics.AnalyticsHandler
import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/**
 * Reports what the user does on the log-in and sign-up screens.
 */
class AuthAnalytics @Inject constructor(private val analyticsHandler: AnalyticsHandler) {

    /**
     * The value is sent as the event parameter. For example, trackLoginDismissed(Dismissed) sends
     * "login" with "dismissed".
     */
    enum class DismissReason(val value: String) {
        Completed("completed"),
        Dismissed("dismissed"),
    }

    fun trackLoginSuccess() = track(LOGIN, "success")

    fun trackLoginDismissed(reason: DismissReason) = track(LOGIN, reason.value)

    fun trackSignUpSuccess() = track(SIGN_UP, "success")

    fun trackSignUpDismissed(reason: DismissReason) = track(SIGN_UP, reason.value)

    fun trackCreateAccountCancelled(screen: Screen) = track(SIGN_UP, "cancelled", screen)

    fun trackForgotPasswordClicked(screen: Screen) = track(FORGOT_PASSWORD, "clicked", screen)

    /**
     * This is reported under the forgot-password event: true sends "loading" and false sends
     * "loaded".
     */
    fun trackLoadingChanged(loading: Boolean) = track(FORGOT_PASSWORD, if (loading) "loading" else "loaded")

    /**
     * The choice is sent as the text "true" or "false".
     */
    fun trackRememberMe(rememberMe: Boolean, screen: Screen) = track(REMEMBER_ME, rememberMe.toString(), screen)

    fun trackPasswordVisibility(visible: Boolean, screen: Screen) =
        track(PASSWORD_VISIBILITY, if (visible) "shown" else "hidden", screen)

    /**
     * The success, dismissal and loading events pass no screen, so they carry null.
     */
    private fun track(event: String, param: String, screen: Screen? = null) {
        analyticsHandler.trackEvent(AnalyticsEvent(event, param, screen))
    }

    /**
     * These are the event names that every parameter above is reported under.
     */
    private companion object {
        const val LOGIN = "login"
        const val SIGN_UP = "sign_up"
        const val FORGOT_PASSWORD = "forgot_password"
        const val REMEMBER_ME = "remember_me"
        const val PASSWORD_VISIBILITY = "password_visibility"
    }
}
