/*
 * signIn sets up the Facebook SDK if it is not set up yet, registers Callback and starts the
 * Facebook login asking for email. Callback's onSuccess passes the access token to the session on
 * the activity's lifecycle scope, with a null email. An SDK error or a failure of the session call
 * is shown as a long toast, and a cancel does nothing.
 */
package app.auth

import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.dorvodex.android.R
import com.dorvodex.android.features.auth.network.AuthService
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import dagger.hilt.android.qualifiers.ActivityContext
import domain.SignInSession
import errors.ErrorMessageMapper
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Facebook sign-in: Facebook's own screen signs the user in there, and the access token it returns
 * signs the user in with the API.
 */
class FacebookAuthProvider @Inject constructor(
    @ActivityContext private val context: Context,
    private val session: SignInSession,
) {
    /**
     * The cast runs when the provider is built, so a context that is not a ComponentActivity
     * throws ClassCastException there.
     */
    private val activity = context as ComponentActivity
    private val callbackManager = CallbackManager.Factory.create()

    fun signIn() {
        try {
            // The application id and the client token are set from string resources before
            // sdkInitialize, and only while the SDK is not initialized.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId(activity.getString(R.string.facebook_app_id))
                FacebookSdk.setClientToken(activity.getString(R.string.facebook_client_token))
                @Suppress("DEPRECATION")
                FacebookSdk.sdkInitialize(activity.applicationContext)
            }
            LoginManager.getInstance().apply {
                // The callback is registered again on each call, before the login starts.
                registerCallback(callbackManager, Callback())
                logIn(activity, callbackManager, listOf("email"))
            }
        } catch (e: FacebookException) {
            showError(e)
        }
    }

    private fun showError(error: Throwable) {
        Toast.makeText(activity, ErrorMessageMapper.toMessage(error, activity), Toast.LENGTH_LONG).show()
    }

    private inner class Callback : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            activity.lifecycleScope.launch {
                // The call runs in the activity's lifecycle scope, so it is cancelled when the
                // activity is destroyed. No email is passed, only the token.
                runCatching { session.startWithProvider(AuthService.FACEBOOK_GRANT, result.accessToken.token, null) }
                    .onFailure(::showError)
            }
        }

        /** The user closed Facebook's screen: no one is signed in. */
        override fun onCancel() {}

        /**
         * Facebook errors are shown the same way as a failed session call.
         */
        override fun onError(error: FacebookException) = showError(error)
    }
}
