/*
 * Shows the authentication choice dialog and turns what the user picks into navigation. The
 * composable gets its view model from Hilt and hands it the config when it enters composition. It
 * clears the view model with that same config when it leaves. Events from the view model are
 * routed to one of several places: a custom browser tab, a new authentication activity, the Google
 * or Facebook provider, or the dismiss callback. A banner is drawn only when the view model
 * currently supplies one.
 */
package com.dorvodex.android.features.auth.presentation

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.hilt.navigation.compose.hiltViewModel
import auth.RequestAuthInterimEvent
import banner.BannerContent
import app.browser.BrowserLauncher as ChromeTabManager
import effect.EffectHandler
import events.AuthInterimEvent
import interim.AuthInterimViewModel
import logging.ClipboardHelper
import app.auth.FacebookAuthProvider
import app.auth.GoogleAuthProvider
import theme.PdpaSurface

@Composable
fun AuthenticationDialogScreen(
    activity: Activity,
    lifecycle: Lifecycle,
    facebookAuthProvider: FacebookAuthProvider,
    googleAuthProvider: GoogleAuthProvider,
    chromeTabManager: ChromeTabManager,
    authInterimConfig: AuthInterimConfig,
    onDismiss: () -> Unit
) {
    val authViewModel = hiltViewModel<AuthInterimViewModel>()
    // Registered during composition so that the Google provider can start its sign-in intent
    // through it from the GoogleSignIn event. The activity result then comes back here and is
    // forwarded to handleResult.
    val googleLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            googleAuthProvider.handleResult(it)
        }

    // The Unit key makes this run once each time the dialog enters composition. setConfig runs
    // before loadConfig, and onDispose clears the view model with the same config object.
    DisposableEffect(Unit) {
        authViewModel.setConfig(authInterimConfig)
        authViewModel.loadConfig(authInterimConfig)

        onDispose {
            authViewModel.clear(authInterimConfig)
        }
    }

    // Each event emitted by the view model arrives as it and is passed to handleEvent.
    EffectHandler(lifecycle, authViewModel.events()) {
        fun handleEvent(event: AuthInterimEvent) {
            when (event) {
                is AuthInterimEvent.OpenUrl -> chromeTabManager.openInCustomTabs(event.url)
                is AuthInterimEvent.SignUp -> {
                    // Starts the authentication activity on the chosen screen with the SignUp
                    // reason, then closes this dialog.
                    activity.startActivity(
                        AuthenticationActivityCompose.createIntent(
                            activity,
                            event.screen,
                            RequestAuthInterimEvent.AuthReason.SignUp
                        )
                    )
                    onDismiss()
                }

                is AuthInterimEvent.SignIn -> {
                    // Same as SignUp but with the SignIn reason, again closing the dialog
                    // afterwards.
                    activity.startActivity(
                        AuthenticationActivityCompose.createIntent(
                            activity,
                            event.screen,
                            RequestAuthInterimEvent.AuthReason.SignIn
                        )
                    )
                    onDismiss()
                }

                AuthInterimEvent.GoogleSignIn -> googleAuthProvider.signIn(googleLauncher)
                AuthInterimEvent.FacebookSignIn -> facebookAuthProvider.signIn()

                // Only Dismiss closes the dialog without starting anything else. Unmatched events
                // are logged and leave the dialog open.
                AuthInterimEvent.Dismiss -> onDismiss()

                else -> ClipboardHelper.log("Unhandled event in AuthInterimScreen: $it")
            }
        }
        handleEvent(it)
    }

    // When banner is null nothing is drawn below.
    val banner = authViewModel.banner()
    banner?.let {
        PdpaSurface {
            val configuration = LocalConfiguration.current
            // For a 360dp-wide screen the ratio is (360 − 32) / 360 = 328 / 360 ≈ 0.91.
            val screenWidth = configuration.screenWidthDp.dp
            // Banner width is the screen width less 32dp, given as a fraction of the screen width
            BannerContent(
                banner = banner,
                ratio = (screenWidth - 32.dp) / screenWidth,
            )
        }
    }
}
