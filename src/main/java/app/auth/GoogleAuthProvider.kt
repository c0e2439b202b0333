package app.auth

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.dorvodex.android.R
import com.dorvodex.android.features.auth.network.AuthService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import dagger.hilt.android.qualifiers.ActivityContext
import domain.SignInSession
import errors.ErrorMessageMapper
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.ClipboardHelper

/**
 * Google sign-in: Google's own screen picks the account, and the ID token it returns signs the
 * user in with the API.
 */
class GoogleAuthProvider @Inject constructor(
    @ActivityContext private val context: Context,
    private val session: SignInSession,
) {
    fun signIn(launcher: ActivityResultLauncher<Intent>) {
        // The same options as the sign-out in SessionManager, so both name one account session.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(context.getString(R.string.web_client_id))
            .build()
        // The result comes back through the launcher, and the caller passes it to handleResult.
        launcher.launch(GoogleSignIn.getClient(context, options).signInIntent)
    }

    /** A cancelled or failed Google sign-in signs no one in. */
    fun handleResult(result: ActivityResult) {
        val account = try {
            // Throws ApiException when the user cancelled or the sign-in failed; it is logged and
            // no sign-in follows.
            GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
        } catch (e: ApiException) {
            ClipboardHelper.logger.log(e)
            return
        }
        // An account without an ID token signs no one in.
        signInWith(account.idToken ?: return, account.email)
    }

    /** Signs in with the API on the ID token of the account Google returned. */
    internal fun signInWith(idToken: String, email: String?) {
        // The context must be a ComponentActivity; its lifecycle scope cancels the API sign-in if
        // the activity is destroyed.
        val activity = context as ComponentActivity
        activity.lifecycleScope.launch {
            runCatching { session.startWithProvider(AuthService.GOOGLE_GRANT, idToken, email) }.onFailure {
                Toast.makeText(activity, ErrorMessageMapper.toMessage(it, activity), Toast.LENGTH_LONG).show()
            }
        }
    }
}
