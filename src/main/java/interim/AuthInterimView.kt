package interim

import ui.AuthOptionsPanel

/**
 * What the interim sign-in prompt shows: the sign-in options, the Google and Facebook sign-in, the
 * privacy and terms links and a close button, each with what it calls.
 */
data class AuthInterimView(
    val options: AuthOptionsPanel,
    val onGoogleClick: () -> Unit,
    val onFacebookClick: () -> Unit,
    val onPrivacyClick: () -> Unit,
    val onTermsClick: () -> Unit,
    val onCloseClick: () -> Unit,
)
