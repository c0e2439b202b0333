package ui

import androidx.annotation.StringRes

/**
 * The sign-in options: a title and subtitle over the create-account and log-in actions.
 */
data class AuthOptionsPanel(
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    val onCreateAccountClick: () -> Unit,
    val onLogInClick: () -> Unit,
)
