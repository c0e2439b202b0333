/*
 * Draws a section title and a recent-search row. The row puts the keywords over the location on
 * the left and the fresh-jobs count on the right, and a tap on the row calls the item's onTap to
 * run the search again.
 */
package app.home.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.text.getQuantityStringWithZero
import com.dorvodex.android.R
import search.state.SearchListItem

/**
 * The caller's modifier is applied as given, so placement and padding are left to the caller.
 */
@Composable
internal fun SectionHeader(modifier: Modifier, @StringRes textRes: Int) {
    Text(stringResource(textRes), modifier = modifier, style = MaterialTheme.typography.subtitle1)
}

/** A recent search: its keywords and location, and how many jobs are new for it; a tap runs it again. */
@Composable
internal fun RecentSearchItemView(item: SearchListItem.RecentSearchItem) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = item.onTap).padding(horizontal = 24.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text column take the width left over by the count, which keeps its
        // natural width.
        Column(Modifier.weight(1f)) {
            Text(item.searchKeyword, style = MaterialTheme.typography.body1)
            Text(item.jobLocation, style = MaterialTheme.typography.body2)
        }
        // The count is passed twice: once to pick the plural form and once as the number shown in
        // the text.
        Text(
            LocalContext.current.resources.getQuantityStringWithZero(R.string.fresh_jobs_count, R.plurals.fresh_jobs_count, item.jobCount, item.jobCount),
            style = MaterialTheme.typography.caption,
        )
    }
}
