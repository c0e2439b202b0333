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
 * Row content that shows the edit-skills label; it has the same structure as the edit-work row.
 */
internal object IconRowLambda2 : Function3<Q_2, Composer, Int, Unit> {
    override fun invoke(rowScope: Q_2, composer: Composer, i: Int) {
        // Skips the body when the composer reports nothing needs redrawing for these inputs.
        if ((i and 17) == 16 && composer.u()) {
            composer.A()
        } else {
            // The start call here and the end call below sit under the same check, so they must
            // stay paired.
            if (o_2.H()) {
                o_2.Q(
                    1294040136,
                    i,
                    -1,
                    "com.dorvodex.android.features.myprofile.presentation.view.ComposableSingletons\$ProfileViewKt.lambda-2.<anonymous> (ProfileView.kt:346)"
                )
            }
            // Only the string resource differs from the other two row lambdas.
            val text = g_2.b(R.string.public_profile_edit_skills, composer, 6)
            val style: O_2 = r0_2.c(composer, r0_2.b).d()
            // Defaults are passed positionally, so changing one argument means counting positions
            // against the other rows.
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
