package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import D0.r0_2
import D0.x1_2
import M1.h_2
import U0.i_2
import androidx.compose.foundation.layout.p_2
import r0.c_2
import theme.TextStyles
import v1.g_2

internal object RelatedSearchesComposables {
    /**
     * The 24 and 16 values are passed in left, top, right, bottom order, which gives 24 horizontal
     * and 16 vertical padding around the header text.
     */
    internal val relatedSearchesHeader: @Composable c_2.() -> Unit = {
        x1_2.b(
            text = g_2.b(R.string.related_searches),
            modifier = p_2.l(
                i_2,
                h_2.o(24f),
                h_2.o(16f),
                h_2.o(24f),
                h_2.o(16f)
            ),
            style = TextStyles.applyAppStyle(r0_2.c().c())
        )
    }
}
