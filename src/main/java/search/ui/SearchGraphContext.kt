/*
 * Bundles the platform and app services the search screens use into one value. As a data class, it
 * takes equality and copy from all eight properties, including the private fragment manager.
 */
package search.ui

import android.app.Activity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import analytics.Analytics
import app.auth.FacebookAuthProvider
import app.auth.GoogleAuthProvider
import app.browser.BrowserLauncher
import java.time.Clock

data class SearchGraphContext(
    val activity: Activity,
    private val parentFragmentManager: FragmentManager,
    val chromeTabManager: BrowserLauncher,
    val facebookAuthProvider: FacebookAuthProvider,
    val googleAuthProvider: GoogleAuthProvider,
    val lifecycle: Lifecycle,
    val clock: Clock,
    val searchAnalyticsHandler: Analytics
)
