/*
 * Composes the country selector screen: a header row with a close button and title, the country
 * list when the state carries one, an optional message banner, and a dimming spinner laid over
 * everything while loading. Each row reports taps through its item's own onClick.
 */
package countryselector

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.countryselector.presentation.view.CountryListItem
import com.dorvodex.android.features.countryselector.presentation.view.CountrySelectorViewState
import components.LoadingIndicator
import emptystate.EmptyStateConfig
import emptystate.MessageBanner
import theme.TextStyles

/**
 * The country selector: a close button, the countries with the current one checked, and the
 * message of a failed change.
 */
@Composable
fun CountrySelectorContent(
    viewState: CountrySelectorViewState,
    snackBarMessage: EmptyStateConfig?,
    onCloseClick: () -> Unit,
) {
    // The Box stacks the loading overlay on top of the column, so the spinner covers the list and
    // banner instead of pushing them aside.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onCloseClick) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.close))
                }
                Text(
                    stringResource(R.string.country_selector_title),
                    style = TextStyles.titleStyle(MaterialTheme.typography.titleLarge),
                )
            }
            if (viewState is CountrySelectorViewState.DisplayCountryList) {
                // weight(1f) gives the list the height left after the header and banner, keeping
                // the banner visible below it however long the list is.
                LazyColumn(Modifier.weight(1f)) {
                    // siteId is the item key, so it must be unique in the list; LazyColumn throws
                    // on duplicate keys.
                    items(viewState.items, key = { it.siteId }) { CountryRow(it) }
                }
            }
            snackBarMessage?.let { MessageBanner(it, Modifier.padding(16.dp)) }
        }
        // The short-circuiting || means the cast runs only when the state is not Loading; a
        // displayed list with its loading flag set keeps its rows visible under the spinner.
        if (viewState is CountrySelectorViewState.Loading ||
            (viewState as CountrySelectorViewState.DisplayCountryList).loading
        ) {
            LoadingIndicator(Color.Black.copy(alpha = 0.2f))
        }
    }
}

/**
 * Both the whole row and its radio button call the same item.onClick, so a tap anywhere on the row
 * selects the country.
 */
@Composable
private fun CountryRow(item: CountryListItem) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = item.onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(item.iconRes), contentDescription = null, Modifier.size(32.dp))
        Text(item.name, Modifier.weight(1f).padding(horizontal = 16.dp))
        RadioButton(selected = item.checked, onClick = item.onClick)
    }
}
