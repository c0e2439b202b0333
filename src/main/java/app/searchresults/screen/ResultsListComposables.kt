package app.searchresults.screen

import androidx.compose.runtime.Composable
import com.dorvodex.android.R
import D0.B_2
import D0.x1_2
import M1.h_2
import U0.i_2
import b1.w0_2
import androidx.compose.foundation.layout.p_2
import androidx.compose.foundation.layout.s_2
import m0.F_2
import q0.Q_2
import q0.T_2
import r0.c_2
import v1.g_2

internal object ResultsListComposables {
    /**
     * The two spacers differ only in height, 16 versus 68.
     */
    internal val spacer16: @Composable c_2.() -> Unit = {
        T_2.a(s_2.i(i_2, h_2.o(16f)))
    }
    internal val spacer68: @Composable c_2.() -> Unit = {
        T_2.a(s_2.i(i_2, h_2.o(68f)))
    }
    /**
     * The content description is null, so accessibility relies on the adjacent text. The label is
     * uppercased after the string resource is resolved, so the stored translation keeps its own
     * casing.
     */
    internal val primaryButton: @Composable Q_2.() -> Unit = {
        // Icon tinted with the current content color
        F_2.a(
            v1.c_2.c(R.drawable.ic_refresh),
            null,
            s_2.p(i_2, h_2.o(20f)),
            colorFilter = w0_2.b(B_2.a().current)
        )
        x1_2.b(
            text = g_2.b(R.string.load_more).uppercase(),
            modifier = p_2.j(i_2, h_2.o(24f), h_2.o(4f))
        )
    }
}
