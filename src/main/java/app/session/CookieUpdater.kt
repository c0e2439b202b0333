package app.session

import android.webkit.CookieManager

/**
 * Sets and clears the session cookies the app keeps for the site at url.
 */
class CookieUpdater(private val url: String) {

    /**
     * Removes every cookie in the WebView store, not only those for url, and does not wait for
     * completion.
     */
    fun set(name: String, value: String) {
        CookieManager.getInstance().setCookie(url, "$name=$value")
    }

    fun clear() {
        CookieManager.getInstance().removeAllCookies(null)
    }
}
