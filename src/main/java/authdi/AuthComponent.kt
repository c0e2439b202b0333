package authdi

import com.dorvodex.android.features.auth.presentation.AuthInterimDialogFragmentCompose
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose

/** Injects the sign-in screens; the activity component extends it. */
interface AuthComponent {
    /**
     * Member injection is by concrete type, so each screen needs its own inject method.
     */
    fun injectAuthenticationActivityCompose(activity: AuthenticationActivityCompose)
}

/** Injects the interim sign-in prompt; the fragment component extends it. */
interface AuthDialogComponent {
    fun injectAuthInterimDialogFragmentCompose(dialog: AuthInterimDialogFragmentCompose)
}
