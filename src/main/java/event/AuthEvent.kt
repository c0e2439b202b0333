package event

import android.net.Uri

/**
 * What a sign-in screen, or the sign-in options shown on another screen, asks of its host.
 * Open, so the screen events of the sign-in screens are auth events too.
 */
interface AuthEvent {
    data object NavigateBack : AuthEvent

    /**
     * Carries no value, so the receiver flips its own state.
     */
    data object RememberMeToggled : AuthEvent

    data object PasswordVisibilityToggled : AuthEvent

    /**
     * Carries the flag itself, so the receiver sets loading instead of toggling it.
     */
    data class SetLoading(val loading: Boolean) : AuthEvent

    /** Signed in with these credentials; the host may keep them for the next sign-in. */
    data class SaveCredentials(val email: String, val password: String) : AuthEvent

    data class OpenUrl(val url: Uri) : AuthEvent

    data object SignIn : AuthEvent

    data object SignUp : AuthEvent

    data object GoogleSignIn : AuthEvent

    data object FacebookSignIn : AuthEvent
}
