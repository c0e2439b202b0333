/*
 * Provides the header shown above related searches as a lazy-list item: a localized title in the
 * theme's h6 style, passed through the app's text styling.
 */
package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.TextStyles

internal object RelatedSearchesComposables {
    /**
     * Positional padding runs start, top, end, bottom, giving 24dp on each side and 16dp above and
     * below; the LazyItemScope receiver ties it to use as an item of a lazy list.
     */
    internal val relatedSearchesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.related_searches),
            modifier = Modifier.padding(
                24.dp,
                16.dp,
                24.dp,
                16.dp
            ),
            style = TextStyles.applyAppStyle(MaterialTheme.typography.h6)
        )
    }
}
