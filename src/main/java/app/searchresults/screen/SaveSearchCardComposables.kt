package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.res.stringResource
import theme.TextStyles

internal object SaveSearchCardComposables {
    /**
     * The label takes both its color and its base style from the theme, then passes the style through
     * the app's text styling.
     */
    internal val saveSearchLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.save_search),
            color = MaterialTheme.colors.primary,
            style = TextStyles.applyAppStyle(MaterialTheme.typography.button)
        )
    }
}
