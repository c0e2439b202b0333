/*
 * Draws an empty-list state from resource ids: a centered column holds an image, a centered title
 * and message, and one primary button. The button's label is always the search-jobs string, while
 * its click goes to the caller's onClick.
 */
package app.common.ui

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import components.PrimaryButton

/** An empty list: an image, a title, a message and the way to job search. */
@Composable
fun EmptyView(@DrawableRes drawable: Int, @StringRes title: Int, @StringRes message: Int, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description marks the image as decorative and keeps it out of
        // accessibility.
        Image(painterResource(drawable), contentDescription = null)
        // Title and message use different typography, but both center their text, so wrapped lines
        // stay aligned under the image.
        Text(stringResource(title), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Text(stringResource(message), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // Callers can change only what the click does; every caller gets the same label.
        PrimaryButton(onClick = onClick) { Text(stringResource(R.string.my_jobs_search_jobs)) }
    }
}
