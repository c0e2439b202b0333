/*
 * Builds the auth options panel, taking its title and subtitle from the given display mode and
 * routing the create-account and log-in clicks to the supplied callbacks; the factory holds no
 * state.
 */
package app.auth.login

import com.dorvodex.android.features.auth.presentation.AuthInterimConfig
import options.AuthOptionsPanelCallbacks
import ui.AuthOptionsPanel
import javax.inject.Inject

class AuthScreenFactory @Inject constructor() {
    fun createScreen(
        callbacks: AuthOptionsPanelCallbacks,
        displayMode: AuthInterimConfig.DisplayMode
    ): AuthOptionsPanel {
        return AuthOptionsPanel(
            title = displayMode.title,
            subtitle = displayMode.subtitle,
            onCreateAccountClick = callbacks::onCreateAccountClicked,
            onLogInClick = callbacks::onLogInClicked
        )
    }
}
