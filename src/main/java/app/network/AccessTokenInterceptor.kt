/*
 * Adds a Bearer Authorization header to each outgoing request when the stored user is signed in
 * with a token, rereading the user from preferences on every call.
 */
package app.network

import app.session.AppPreferences
import com.dorvodex.android.domain.UserInfo
import okhttp3.Interceptor
import okhttp3.Response

/** Sends the signed-in user's access token with each API request; signed out, none. */
class AccessTokenInterceptor(private val appPreferences: AppPreferences) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val user = appPreferences.getUserInfo()
        // A blank token is treated like a signed-out user, so no empty Bearer header is ever sent.
        val request = if (user == UserInfo.ANONYMOUS || user.accessToken.isBlank()) {
            chain.request()
        } else {
            chain.request().newBuilder().header("Authorization", "Bearer ${user.accessToken}").build()
        }
        return chain.proceed(request)
    }
}
