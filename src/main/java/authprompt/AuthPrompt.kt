package authprompt

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What a tab shows a signed-out user in place of their own content: an image, and the log-in and
 * create-account actions.
 */
data class AuthPrompt(
    @DrawableRes val icon: Int,
    @StringRes val loginCta: Int,
    @StringRes val createAccountCta: Int,
    val onCreateAccountClicked: () -> Unit,
    val onLogInClicked: () -> Unit,
)
