/*
 * Renders a full-screen error. ErrorState carries resource ids and one callback. The first
 * ErrorView lays them out centred in a column, and the second builds an ErrorState from a
 * Throwable through ErrorStateMapper, with the retry callback as its action.
 */
package components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.jobs.state.ErrorStateMapper
import com.dorvodex.android.domain.mapToErrorType

/** What an error screen shows: an image, a headline, a description and one action. */
data class ErrorState(
    @DrawableRes val image: Int,
    @StringRes val headline: Int,
    @StringRes val description: Int,
    @StringRes val buttonTitle: Int,
    val buttonAction: () -> Unit,
)

@Composable
fun ErrorView(state: ErrorState) {
    /**
     * spacedBy with CenterVertically puts 12 dp between the children and centres the group as a
     * whole in the height left after the 24 dp padding.
     */
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(state.image), contentDescription = null)
        Text(stringResource(state.headline), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Text(stringResource(state.description), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        PrimaryButton(onClick = state.buttonAction) { Text(stringResource(state.buttonTitle)) }
    }
}

/** The error screen for a failure, whose action retries. */
@Composable
fun ErrorView(exception: Throwable, onRetry: () -> Unit) {
    // remember keyed on the exception maps it once; the state, including the onRetry captured
    // then, is reused until a different exception arrives.
    ErrorView(remember(exception) { ErrorStateMapper().toErrorState(exception.mapToErrorType(), onRetry, null) })
}
