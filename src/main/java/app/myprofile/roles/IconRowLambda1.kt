package app.myprofile.roles

import D0.r0_2
import D0.x1_2
import I0.Composer
import I0.o_2
import com.dorvodex.android.R
import q0.Q_2
import v1.g_2
import z1.O_2

/**
 * Row content that shows the edit-work label, using the text colour and style read from the
 * composer.
 */
internal object IconRowLambda1 : Function3<Q_2, Composer, Int, Unit> {
    override fun invoke(rowScope: Q_2, composer: Composer, i: Int) {
        // Skips the body when the composer reports nothing needs redrawing for these inputs;
        // otherwise it draws the label again.
        if ((i and 17) == 16 && composer.u()) {
            composer.A()
        } else {
            // The start call here and the end call below sit under the same check, so they must
            // stay paired.
            if (o_2.H()) {
                o_2.Q(
                    814549313,
                    i,
                    -1,
                    "com.dorvodex.android.features.myprofile.presentation.view.ComposableSingletons\$ProfileViewKt.lambda-1.<anonymous> (ProfileView.kt:304)"
                )
            }
            // The final 6 is a flag passed through as given; keep it unchanged together with this
            // call.
            val text = g_2.b(R.string.public_profile_edit_work, composer, 6)
            val style: O_2 = r0_2.c(composer, r0_2.b).d()
            // The long run of nulls and zeros keeps the defaults; 65530 is passed as given
            // alongside them.
            x1_2.b(
                text,
                null,
                r0_2.a(composer, r0_2.b).d(),
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                style,
                composer,
                0,
                0,
                65530
            )
            if (o_2.H()) {
                o_2.P()
            }
        }
    }
}
