package events

import android.net.Uri
import com.dorvodex.android.ng.domain.Screen

/**
 * What the interim sign-in prompt asks of its host.
 */
sealed class AuthInterimEvent {
    data class OpenUrl(val url: Uri) : AuthInterimEvent()

    /** Open account creation, for the screen that asked for sign-in. */
    data class SignUp(val screen: Screen) : AuthInterimEvent()

    data class SignIn(val screen: Screen) : AuthInterimEvent()

    data object GoogleSignIn : AuthInterimEvent()

    data object FacebookSignIn : AuthInterimEvent()

    /**
     * Sent by the close button and also when a user signs in while the prompt is open.
     */
    data object Dismiss : AuthInterimEvent()
}
