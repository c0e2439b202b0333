/*
 * Fills the screen with a centered message for an unsupported country: an icon, a title and a
 * full-width button. The button's click handler and the country name both come from the
 * UnsupportedCountry state. The screen therefore keeps no state of its own, and the caller decides
 * what switching the country does. The same title and icon show for every unsupported country, and
 * only the button label changes.
 */
package app.home.ui

import com.dorvodex.android.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import components.PrimaryButton
import search.state.CountrySupport

@Composable
fun CountryNotSupportedScreen(viewState: CountrySupport.UnsupportedCountry) {
    // fillMaxSize together with the Center arrangement and alignment puts the whole group in the
    // middle of the screen on both axes.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(R.drawable.ica_location_permission_error),
            contentDescription = null,
            modifier = Modifier.size(60.dp),
        )
        Spacer(modifier = Modifier.height(12.dp))
        // TextAlign.Center keeps every line of a title that wraps centered, not only the text
        // block as a whole.
        Text(
            text = stringResource(R.string.feature_jobs_home_country_not_supported_title),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Padding comes before fillMaxWidth, so the button spans the width minus 8 dp on each
        // side. sizeIn keeps it at least 48 dp tall, even when the label is short.
        PrimaryButton(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .sizeIn(minHeight = 48.dp)
                .fillMaxWidth(),
            onClick = viewState.onSwitchCountry,
        ) {
            // The country name is the format argument of the switch-country string, so the label
            // names the country the user is on.
            Text(
                text = stringResource(
                    R.string.feature_jobs_home_cta_switch_country,
                    stringResource(viewState.countryNameResId),
                ),
            )
        }
    }
}
