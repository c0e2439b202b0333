/*
 * Supplies reusable composable pieces for the results list: two fixed-height spacers meant as
 * lazy-list items, and the content of a load-more control that pairs a refresh icon with an
 * uppercase label.
 */
package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal object ResultsListComposables {
    internal val spacer16: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }
    /**
     * Like spacer16 but 68dp tall; only height is set, so the spacer adds vertical gap and has no
     * content.
     */
    internal val spacer68: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(68.dp))
    }
    /**
     * The image has a null content description, so accessibility services skip it and the text
     * alone names the action; uppercase() without a locale uses invariant rules, and the label
     * gets 24dp horizontal and 4dp vertical padding.
     */
    internal val loadMoreButtonContent: @Composable RowScope.() -> Unit = {
        // Icon tinted with the current content color
        Image(
            painterResource(R.drawable.ic_refresh),
            null,
            Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(LocalContentColor.current)
        )
        Text(
            text = stringResource(R.string.load_more).uppercase(),
            modifier = Modifier.padding(24.dp, 4.dp)
        )
    }
}
