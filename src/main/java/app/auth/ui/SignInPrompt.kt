/*
 * Draws the signed-out state of a tab from one AuthPrompt: a full-size, padded column centers an
 * image and two buttons. Each click goes straight to the prompt's callbacks, and each label is
 * read from the prompt's string resource ids.
 */
package app.auth.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import authprompt.AuthPrompt
import components.PrimaryButton
import components.SecondaryButton

/** A signed-out tab: its image and the log-in and create-account actions. */
@Composable
fun SignInPrompt(prompt: AuthPrompt) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The image is decorative, so it has no content description and accessibility services
        // skip it.
        Image(painterResource(prompt.icon), contentDescription = null)
        PrimaryButton(onClick = prompt.onLogInClicked) { Text(stringResource(prompt.loginCta)) }
        SecondaryButton(onClick = prompt.onCreateAccountClicked) { Text(stringResource(prompt.createAccountCta)) }
    }
}
