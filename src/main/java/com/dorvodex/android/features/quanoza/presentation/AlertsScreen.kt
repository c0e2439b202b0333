/*
 * Renders the alerts tab from a single ViewState: a loading indicator, a sign-in prompt, an empty
 * view, an error view with retry, or a list of saved-search cards. Each card shows its search
 * described in words, an e-mail switch and a delete button. Every user action is a callback
 * carried by the state or list item, so this code keeps no state and the view model decides what
 * each tap does.
 */
package com.dorvodex.android.features.quanoza.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.auth.ui.SignInPrompt
import app.common.ui.EmptyView
import app.extensions.describeSearchParams
import com.dorvodex.android.R
import components.ErrorView
import components.LoadingIndicator
import theme.emphasized

/** The alerts tab: the saved searches, each run by a tap, with its e-mail switch and delete. */
@Composable
internal fun AlertsScreen(viewState: AlertsViewModel.ViewState) {
    // Loading is matched as an object, and the other states are matched by type so their fields
    // can be read in each branch.
    when (viewState) {
        AlertsViewModel.ViewState.Loading -> LoadingIndicator()
        is AlertsViewModel.ViewState.Unauthenticated -> SignInPrompt(viewState.viewState)
        is AlertsViewModel.ViewState.Empty ->
            EmptyView(R.drawable.ic_email_alerts, R.string.alerts_empty_title, R.string.alerts_empty_message, viewState.onSearchClicked)
        is AlertsViewModel.ViewState.Error -> ErrorView(viewState.errorType, viewState.onRetryClicked)
        is AlertsViewModel.ViewState.Content -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // The title is the list's first item, so it scrolls away with the alerts instead of
            // staying fixed.
            item {
                Text(stringResource(R.string.alerts_title), Modifier.padding(vertical = 16.dp), style = MaterialTheme.typography.titleLarge)
            }
            // Keying rows by alert id keeps each row's composition tied to its alert when one is
            // deleted or the list changes order. LazyColumn throws on duplicate keys, so ids must
            // be unique.
            items(viewState.alerts, key = { it.id }) { AlertRow(it) }
        }
    }
}

@Composable
private fun AlertRow(item: AlertsViewModel.ViewState.Content.AlertListItem) {
    // The description is built from the alert's search params with the current context, so its
    // text comes from that context's resources.
    val description = item.alert.searchParams.describeSearchParams(LocalContext.current)
    // A tap anywhere on the card runs the alert. The switch and delete button handle their own
    // clicks, so tapping them does not also run it.
    Card(Modifier.fillMaxWidth().padding(bottom = 8.dp).clickable { item.onAlertClicked(item.alert) }) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(description, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge.emphasized)
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                // The switch only shows isEmailEnabled from the state and reports the requested
                // value. It changes on screen once a new state with the flipped flag arrives.
                Switch(
                    checked = item.alert.isEmailEnabled,
                    onCheckedChange = { item.onEmailToggled(item.alert, it) },
                    modifier = Modifier.semantics { contentDescription = "${item.alert.id} e-mail" },
                )
                Text(stringResource(R.string.alerts_email_toggle), style = MaterialTheme.typography.labelSmall)
            }
            // Delete hands the whole alert to onDismissed, and this code shows no confirmation.
            IconButton(onClick = { item.onDismissed(item.alert) }) {
                Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.alerts_delete))
            }
        }
    }
}
