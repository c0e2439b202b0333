/*
 * Lays out the interim sign-in prompt as a centred, rounded card on the theme's surface colour.
 * The title and subtitle are string resources taken from banner.options. Each button hands off to
 * a callback on the banner or on its options, so the composable holds no state of its own.
 */
package banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import components.PrimaryButton
import components.SecondaryButton
import interim.AuthInterimView
import theme.TextStyles

/**
 * The interim sign-in prompt as a card [ratio] of the screen's width wide.
 */
@Composable
fun BannerContent(banner: AuthInterimView, ratio: Float) {
    // The full-width box centres the card, and ratio sets the card's share of that width; for
    // example, 0.8 leaves a tenth of the width free on each side.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The background comes before the padding, so the 20 dp inset lies inside the rounded
        // surface.
        Column(
            Modifier.fillMaxWidth(ratio).background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 lets the title take all the row's free width, which pushes the close
                // button to the end.
                Text(
                    stringResource(banner.options.title),
                    Modifier.weight(1f),
                    style = TextStyles.titleStyle(MaterialTheme.typography.titleLarge),
                )
                IconButton(onClick = banner.onCloseClick) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.close))
                }
            }
            Text(stringResource(banner.options.subtitle), style = MaterialTheme.typography.bodyMedium)
            // The Google and Facebook choices are primary buttons, and log-in and create-account
            // below them are secondary.
            PrimaryButton(Modifier.fillMaxWidth(), banner.onGoogleClick) { Text(stringResource(R.string.auth_continue_google)) }
            PrimaryButton(Modifier.fillMaxWidth(), banner.onFacebookClick) { Text(stringResource(R.string.auth_continue_facebook)) }
            SecondaryButton(Modifier.fillMaxWidth(), banner.options.onLogInClick) { Text(stringResource(R.string.common_logIn)) }
            SecondaryButton(Modifier.fillMaxWidth(), banner.options.onCreateAccountClick) { Text(stringResource(R.string.common_createAccount)) }
            // The privacy and terms links sit side by side at the bottom of the card.
            Row {
                TextButton(onClick = banner.onPrivacyClick) { Text(stringResource(R.string.auth_privacy_policy)) }
                TextButton(onClick = banner.onTermsClick) { Text(stringResource(R.string.auth_terms)) }
            }
        }
    }
}
