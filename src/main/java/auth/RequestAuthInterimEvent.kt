/*
 * Describes an auth request: the screen it came from, the triggering action, and whether it shows
 * full-screen.
 */
package auth

import com.dorvodex.android.ng.domain.Screen

data class RequestAuthInterimEvent(
    val from: Screen,
    val reason: AuthReason,
    val isFullScreen: Boolean,
) {
    enum class AuthReason {
        SaveAlert,
        SaveJob,
        ApplyForJob,
        SocialSignIn,
        SignIn,
        SignUp
    }
}
