package app.myprofile.roles

import I0.Composer
import Q0.c_2
import q0.Q_2

/**
 * Holds each lambda once, so every composition reuses the same instance.
 */
internal object ProfileComposables {
    /**
     * The key passed here must stay equal to the key this lambda reports when it starts tracing.
     */
    val previewLambda: Function2<Composer, Int, Unit> =
        c_2.b(
            334819008, false,
            ProfilePreviewContent,
        )
    val iconRowLambda1: Function3<Q_2, Composer, Int, Unit> =
        c_2.b(
            814549313, false,
            IconRowLambda1,
        )
    val iconRowLambda2: Function3<Q_2, Composer, Int, Unit> =
        c_2.b(
            1294040136, false,
            IconRowLambda2,
        )
    val iconRowLambda3: Function3<Q_2, Composer, Int, Unit> =
        c_2.b(
            311046759, false,
            IconRowLambda3,
        )
}
