/*
 * Checks how BrowserLauncher chooses where to open a link. With no browser, a dialog offers to
 * copy the link. Otherwise it tries, in order, the only Custom Tabs browser, the default browser
 * if it supports Custom Tabs, `com.android.chrome`, and then a picker. A plain external browser is
 * used when no browser offers Custom Tabs. `install` registers fake browsers with Robolectric's
 * package manager, and `open` runs the launcher and drains the main looper. Each test then checks
 * the started intent and the last Firebase event, whose `event_param` names the mode, the way the
 * browser was chosen and the package.
 */
package app.browser

import analytics.BrowserAnalytics
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dorvodex.android.DorvodexApp
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrowserLauncherTest {
    /**
     * A real, set-up activity, so dialogs and started intents can be read back through its shadow.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * `getInstance` returns the same instance for the app, and `lastEvent` reads its logged
     * events.
     */
    private val analytics = FirebaseAnalytics.getInstance(activity)
    /**
     * Built on first use inside `open`, so no launcher exists until a test opens a link.
     */
    private val launcher by lazy {
        val handler = (activity.application as DorvodexApp).generatedComponent().analyticsHandler()
        BrowserLauncher(activity, BrowserAnalytics(handler))
    }

    /** Installs a browser; the first one installed is the one the system resolves links to. */
    private fun install(packageName: String, customTabs: Boolean) {
        val packages = shadowOf(activity.packageManager)
        // Every browser answers a plain http VIEW intent. Its label is the package name and its
        // activity class is `package.Browser`, which the plain-browser test checks.
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), ResolveInfo().apply {
            nonLocalizedLabel = packageName
            activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Browser" }
        })
        // A browser counts as supporting Custom Tabs only when it also exposes a service for the
        // Custom Tabs action.
        if (customTabs) {
            val service = Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName)
            packages.addResolveInfoForIntent(service, ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply { this.packageName = packageName; name = "$packageName.Tabs" }
            })
        }
    }

    private fun open(): Intent? {
        launcher.openUrlString(URL)
        // Lets posted work run, such as showing a dialog or starting the activity, before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Null when nothing was started, as when a dialog is shown instead.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Pairs the last event's name with its `event_param`, for example `browser_opened` with
     * `CustomTabs/OnlyOne/org.tabs`.
     */
    private fun lastEvent() = analytics.loggedEvents().last().let { it.key to it.value.getString("event_param") }

    @Test
    fun withNoBrowserTheLinkCanBeCopied() {
        // Nothing is installed, so no activity starts and the failure is logged as NoBrowser.
        assertNull(open())
        assertEquals("browser_open_failed" to "NoBrowser", lastEvent())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The copied link is stored as a URI item, so it is read back with `uri`.
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(URL, clip.getItemAt(0).uri.toString())
    }

    @Test
    fun theOnlyCustomTabsBrowserOpensTheLink() {
        // org.plain is installed first and so is the default, but it lacks Custom Tabs. That
        // leaves org.tabs as the only candidate.
        install("org.plain", customTabs = false)
        install("org.tabs", customTabs = true)

        val intent = open()!!
        assertEquals("org.tabs" to URL, intent.`package` to intent.dataString)
        assertEquals("browser_opened" to "CustomTabs/OnlyOne/org.tabs", lastEvent())
    }

    @Test
    fun theDefaultCustomTabsBrowserGoesFirst() {
        // Installed first, org.default is what the system resolves links to, and it wins over
        // Chrome.
        install("org.default", customTabs = true)
        install("com.android.chrome", customTabs = true)

        assertEquals("org.default", open()!!.`package`)
        assertEquals("browser_opened" to "CustomTabs/Default/org.default", lastEvent())
    }

    @Test
    fun thenThePreferredOne() {
        install("org.plain", customTabs = false)
        install("org.tabs", customTabs = true)
        // The default, org.plain, has no Custom Tabs, so Chrome is chosen ahead of org.tabs.
        install("com.android.chrome", customTabs = true)

        assertEquals("com.android.chrome", open()!!.`package`)
        assertEquals("browser_opened" to "CustomTabs/Preferred/com.android.chrome", lastEvent())
    }

    @Test
    fun thenTheUserPicksOne() {
        // There is no default or preferred Custom Tabs browser, and two candidates remain, so the
        // user must choose.
        install("org.plain", customTabs = false)
        install("org.first", customTabs = true)
        install("org.second", customTabs = true)

        assertNull(open())
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker lists only the two Custom Tabs browsers and leaves org.plain out.
        assertEquals(2, picker.listView.adapter.count)
        // Clicks the second row, which the next assertions show is org.second.
        shadowOf(picker.listView).performItemClick(1)

        assertEquals("org.second", shadowOf(activity).nextStartedActivity.`package`)
        assertEquals("browser_opened" to "CustomTabs/Picker/org.second", lastEvent())
    }

    @Test
    fun withoutCustomTabsTheBrowserOpensTheLink() {
        install("org.plain", customTabs = false)

        val intent = open()!!
        // Without Custom Tabs, the intent names the browser's activity, so its class name is
        // checked.
        assertEquals("org.plain.Browser" to URL, intent.component!!.className to intent.dataString)
        assertEquals("browser_opened" to "ExternalBrowser/OnlyOne/org.plain", lastEvent())
    }

    private companion object {
        const val URL = "https://sg.jobsearch.example/job/1"
    }
}
