/*
 * Shows one form that is either log-in or sign-up, depending on LoginState.isLogin. It takes every
 * value and click handler from that LoginState, so it holds no state of its own. The isLogin flag
 * picks the title, the submit label and action, the switch label, and whether "forgot password" is
 * shown. Field draws the e-mail and password inputs from their FeedbackSection. A translucent
 * spinner covers the whole form while the loading parameter is true.
 */
package com.dorvodex.android.features.auth.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import banner.StatusBanner
import banner.StatusKind
import com.dorvodex.android.R
import components.FeedbackSection
import components.LoadingIndicator
import components.PrimaryButton
import theme.TextStyles
import ui.LoginState

/**
 * The log-in or sign-up form ([LoginState.isLogin]): e-mail, password, the main action, the
 * switch to the other form, and the privacy and terms links; a spinner covers it while [loading].
 */
@Composable
fun LoginScreen(state: LoginState, loading: Boolean, onForgotPassword: () -> Unit) {
    // A Box lets the loading overlay be drawn on top of the scrolling column rather than below it.
    Box(Modifier.fillMaxSize()) {
        // The column scrolls, so the form stays reachable when the keyboard or a small screen
        // leaves too little height.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = state.onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.auth_back))
                }
                Text(
                    stringResource(if (state.isLogin) R.string.common_logIn else R.string.common_createAccount),
                    style = TextStyles.titleStyle(MaterialTheme.typography.headlineSmall),
                )
            }
            // The warning banner is composed only while the state marks it visible, so its message
            // is not read otherwise.
            if (state.errorBanner.visible) {
                StatusBanner(kind = StatusKind.Warning, message = state.errorBanner.message)
            }
            // E-mail is shown as typed, with the e-mail keyboard.
            Field(state.email, R.string.auth_email, "email", KeyboardType.Email, VisualTransformation.None)
            // The password is masked unless passwordRevealed is true, and the button below flips
            // that flag.
            Field(
                state.password, R.string.auth_password, "password", KeyboardType.Password,
                if (state.passwordRevealed) VisualTransformation.None else PasswordVisualTransformation(),
            )
            // One tap runs both state callbacks, in this order, and the label then follows
            // passwordRevealed.
            TextButton(onClick = {
                state.onToggleRevealPassword()
                state.onPasswordRevealToggle()
            }) {
                Text(stringResource(if (state.passwordRevealed) R.string.auth_hide_password else R.string.auth_show_password))
            }
            // Password recovery is offered only in log-in mode and goes to the caller's
            // onForgotPassword rather than to the state.
            if (state.isLogin) {
                TextButton(onClick = onForgotPassword, Modifier.testTag("forgot_password")) {
                    Text(stringResource(R.string.auth_forgot_password))
                }
            }
            // In log-in mode the tap calls onPrimaryActionClick(true), and in sign-up mode it
            // calls onSignUpClick. The button is disabled by the state's own loading flag, while
            // the overlay below follows the loading parameter.
            PrimaryButton(
                Modifier.fillMaxWidth().testTag("submit"),
                onClick = { if (state.isLogin) state.onPrimaryActionClick(true) else state.onSignUpClick() },
                enabled = !state.loading,
            ) {
                Text(stringResource(if (state.isLogin) R.string.common_logIn else R.string.common_createAccount))
            }
            TextButton(onClick = state.onSwitchAuthModeClick, Modifier.testTag("switch_mode")) {
                Text(stringResource(if (state.isLogin) R.string.auth_switch_to_sign_up else R.string.auth_switch_to_log_in))
            }
            Row {
                TextButton(onClick = state.onPrivacyClick) { Text(stringResource(R.string.auth_privacy_policy)) }
                TextButton(onClick = state.onTermsClick) { Text(stringResource(R.string.auth_terms)) }
            }
        }
        // The overlay uses black at 20% alpha, dimming the form while the spinner shows.
        if (loading) {
            LoadingIndicator(Color.Black.copy(alpha = 0.2f))
        }
    }
}

/**
 * One single-line outlined input bound to a FeedbackSection, where the header holds the value and
 * error and the body holds the change handler. The tag lets tests find it.
 */
@Composable
private fun Field(
    section: FeedbackSection,
    label: Int,
    tag: String,
    keyboardType: KeyboardType,
    visualTransformation: VisualTransformation,
) {
    // The error is a string resource id; null means no error, so isError is false and no
    // supporting text is shown.
    val error = section.header.error
    OutlinedTextField(
        value = section.header.value,
        onValueChange = section.body.onValueChanged,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(stringResource(label)) },
        isError = error != null,
        supportingText = error?.let { { Text(stringResource(it)) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
    )
}
