/*
 * Shows the empty-search screen as a centred, scrollable column with an illustration, a title and
 * a description. When the view state carries a switch-country option, it adds a sentence naming
 * that country with a tappable link. NoResultsScreen lays out the column and passes the
 * switch-country state to SwitchCountryLabel. SwitchCountryLabel builds an annotated string and
 * runs the state's onSwitchCountry callback only when a tap lands on the link text.
 */
package app.searchresults.screen

import com.dorvodex.android.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState.ViewState
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState.ViewState.SwitchCountryState
import theme.emphasized
import theme.textPrimary
import theme.textSecondary

/**
 * The illustration, title and description always appear. The switch-country block appears only
 * when switchCountryState is non-null.
 */
@Composable
fun NoResultsScreen(viewState: ViewState) {
    // verticalScroll lets the content scroll when it is taller than the available height, while
    // Arrangement.Center centres it when it fits.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 48.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Sets a secondary default content colour for the children. Both Text calls below pass
        // their own colour, so this default applies only where no explicit colour is given.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.textSecondary) {
            // The image is decorative, so contentDescription is null and accessibility services
            // skip it.
            Image(
                modifier = Modifier.size(118.dp, 184.dp),
                painter = painterResource(id = R.drawable.img_no_search_result),
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.empty_search_title),
                style = MaterialTheme.typography.h6.emphasized,
                color = MaterialTheme.colors.textPrimary,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.empty_search_description),
                style = MaterialTheme.typography.body2,
                color = MaterialTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))
            viewState.savedSearchState

            // With a switch option present, a second 16 dp spacer is added, giving 32 dp in total
            // between the description and the label.
            viewState.switchCountryState?.let { switchCountryState ->
                Spacer(modifier = Modifier.height(16.dp))
                SwitchCountryLabel(switchCountryState)
            }
        }
    }
}

@Composable
private fun SwitchCountryLabel(switchCountryState: SwitchCountryState) {
    // The bold style holds no theme values, so it is remembered once. The link style below reads a
    // theme colour and is rebuilt on each recomposition, so it follows theme changes.
    val primaryStyle = remember { SpanStyle(fontWeight = FontWeight.Bold) }
    val secondaryStyle = SpanStyle(color = MaterialTheme.colors.primary)
    val mainText = stringResource(R.string.empty_search_switch_primary_state)
    val link = stringResource(R.string.empty_search_switch_secondary_state)
    // Resolves the country name from the resource id carried by the state.
    val country = stringResource(id = switchCountryState.countryNameRes)
    val text = buildAnnotatedString {
        withStyle(ParagraphStyle(textAlign = TextAlign.Center)) {
            append(mainText)
            withStyle(primaryStyle) {
                // The leading space separates the country from the main sentence, and the newline
                // puts the link on its own line. The link stays nested inside the bold style, so
                // it is both bold and in the primary colour.
                append(" $country\n")
                withStyle(secondaryStyle) {
                    // Tags only the link text. pop closes the annotation, so no text appended
                    // after it would carry the tag.
                    pushStringAnnotation("SWITCH_COUNTRY", "SWITCH_COUNTRY")
                    append(link)
                    pop()
                }
            }
        }
    }

    // onClick receives the character offset of the tap. Querying annotations with start and end
    // both set to that offset returns the tag only when the tap falls inside the link, so taps on
    // the sentence or the country name do nothing.
    ClickableText(
        text = text,
        style = MaterialTheme.typography.body2.copy(color = MaterialTheme.colors.textSecondary),
        onClick = { offset ->
            text.getStringAnnotations(tag = "SWITCH_COUNTRY", start = offset, end = offset).firstOrNull()?.let {
                switchCountryState.onSwitchCountry()
            }
        }
    )
}
