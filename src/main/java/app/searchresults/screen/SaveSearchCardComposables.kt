package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import D0.r0_2
import D0.x1_2
import q0.Q_2
import theme.TextStyles
import v1.g_2

internal object SaveSearchCardComposables {
    /**
     * The label takes both its color and its base style from r0_2, then passes the style through
     * the app's text styling.
     */
    internal val saveSearchLabel: @Composable Q_2.() -> Unit = {
        x1_2.b(
            text = g_2.b(R.string.save_search),
            color = r0_2.a().g(),
            style = TextStyles.applyAppStyle(r0_2.c().d())
        )
    }
}
