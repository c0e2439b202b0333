/*
 * Opens a web link in the best available browser and, failing that, offers to copy the link. A URL
 * goes through openUrl, which first tries a browser that supports Custom Tabs and then any browser
 * that handles VIEW intents. Each attempt takes the only browser, the default or the preferred one
 * before asking the user with a picker dialog, and records the choice through BrowserAnalytics.
 * The installed-browser list is read from the package manager once, on first use, and shared by
 * both attempts. When neither attempt can start, a dialog offers to copy the URL to the clipboard.
 */
package app.browser

import com.dorvodex.android.R

import analytics.BrowserAnalytics
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import app.extensions.getColorFromAttr
import browsers.BrowserInfo
import browsers.BrowserList
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.qualifiers.ActivityContext
import javax.inject.Inject
import keepalive.CustomTabsKeepAlive
import timber.log.Timber

/**
 * Takes an activity context because it starts activities and shows dialogs.
 */
class BrowserLauncher @Inject constructor(
    @ActivityContext private val activity: Context,
    private val analytics: BrowserAnalytics
) {

    fun openUrlString(url: String) {
        // toUri does not validate, so a malformed string still becomes a Uri and goes down the
        // normal open path.
        val uri = url.toUri()
        openInCustomTabs(uri)
    }

    fun openInCustomTabs(url: Uri) {
        Timber.i("Try to open $url with chrome tab")
        openUrl(url, true)
    }

    private fun openUrl(uri: Uri, preferCustomTabs: Boolean) {
        Timber.i(browserList.summary)

        // The when decides only the Custom Tabs attempt; when it yields false, the || falls
        // through to the external browser attempt. With preferCustomTabs false, the Custom Tabs
        // step is skipped entirely.
        val opened = when {
            !preferCustomTabs -> false
            openWithCustomTabs(uri) -> true
            else -> false
        } || openWithExternalBrowser(uri)

        // Reached only when both attempts returned false, meaning no candidate browser was found
        // in either list.
        if (!opened) {
            analytics.trackOpenFailed(BrowserAnalytics.OpenType.NoBrowser)
            showCopyUrlDialog(uri)
        }
    }

    private fun openWithCustomTabs(uri: Uri): Boolean {
        // Order matters: a single capable browser wins outright, then the default, then the
        // preferred one, and only when there are two or more and neither is set does the user
        // pick. Example: three capable browsers, no default, preferred set, so the preferred one
        // launches with no dialog. Showing the picker counts as success, and the launch and
        // tracking then happen in its callback.
        when {
            browserList.customTabsBrowsers.size == 1    -> launchCustomTabs(browserList.customTabsBrowsers.first(), uri).also { trackLaunch(it, BrowserAnalytics.Source.OnlyOne) }
            browserList.defaultCustomTabsBrowser != null      -> launchCustomTabs(browserList.defaultCustomTabsBrowser!!, uri).also { trackLaunch(it, BrowserAnalytics.Source.Default) }
            browserList.preferredCustomTabsBrowser != null      -> launchCustomTabs(browserList.preferredCustomTabsBrowser!!, uri).also { trackLaunch(it, BrowserAnalytics.Source.Preferred) }
            browserList.customTabsBrowsers.size > 1     -> showBrowserPicker(browserList.customTabsBrowsers) { launchCustomTabs(it, uri).also { launched -> trackLaunch(launched, BrowserAnalytics.Source.Picker) } }
            else -> return false
        }
        return true
    }

    private fun openWithExternalBrowser(uri: Uri): Boolean {
        // Same order as openWithCustomTabs, but over all browsers and with no preferred step.
        when {
            browserList.browsers.size == 1    -> launchExternalBrowser(browserList.browsers.first(), uri).also { trackLaunch(it, BrowserAnalytics.Source.OnlyOne) }
            browserList.defaultBrowser != null      -> launchExternalBrowser(browserList.defaultBrowser!!, uri).also { trackLaunch(it, BrowserAnalytics.Source.Default) }
            browserList.browsers.size > 1     -> showBrowserPicker(browserList.browsers) { launchExternalBrowser(it, uri).also { launched -> trackLaunch(launched, BrowserAnalytics.Source.Picker) } }
            else -> return false
        }
        return true
    }

    private fun launchCustomTabs(browser: BrowserInfo, uri: Uri): BrowserInfo {
        Timber.i("Launch CustomTabs: ${browser.packageName}")
        // Throws IllegalStateException for a browser without Custom Tabs support. Callers here
        // pass entries taken from the Custom Tabs fields of BrowserList.
        check(browser.supportsCustomTabs) {
            "Try to start CustomTabs on unsupported browser"
        }

        val customTabsIntent = buildCustomTabsIntent(activity, browser.packageName)
        customTabsIntent.launchUrl(activity, uri)

        return browser
    }

    private fun launchExternalBrowser(browser: BrowserInfo, uri: Uri): BrowserInfo {
        Timber.i("Launch External Browser: ${browser.packageName}")
        try {
            // setClassName targets the exact activity found by the query, so the system does not
            // resolve another handler. If starting it throws, for example because that activity is
            // gone, the copy-URL dialog is shown and the browser is still returned.
            Intent(Intent.ACTION_VIEW)
                .setPackage(browser.packageName)
                .setClassName(browser.packageName, browser.activityName)
                .setData(uri)
                .also { activity.startActivity(it) }
        } catch (e: Exception) {
            showCopyUrlDialog(uri)
        }

        return browser
    }

    private fun buildCustomTabsIntent(context: Context, packageName: String): CustomTabsIntent {
        // Takes the toolbar colors from theme attributes. The target package and the keep-alive
        // extra are then written into the Intent of the built CustomTabsIntent.
        return CustomTabsIntent
            .Builder()
            .setShareState(CustomTabsIntent.SHARE_STATE_ON)
            .setToolbarColor(context.getColorFromAttr(R.attr.colorPrimary))
            .setSecondaryToolbarColor(context.getColorFromAttr(R.attr.colorAccent))
            .setShowTitle(true)
            .setCloseButtonIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back_white_24dp))
            .build()
            .let { builder ->
                builder
                    .applyTargetPackage(packageName)
                    .applyKeepAlive(context)
            }
    }

    private fun showBrowserPicker(browsers: List<BrowserInfo>, onPicked: (BrowserInfo) -> Unit) {
        // The dialog can be cancelled, and cancelling launches and tracks nothing.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.browser_picker_title)
            .setAdapter(
                BrowserListAdapter(activity, browsers),
                { dialog: DialogInterface, which: Int -> onBrowserPicked(onPicked, browsers, dialog, which) }
            )
            .setCancelable(true)
            .show()
    }

    private fun onBrowserPicked(onPicked: (BrowserInfo) -> Unit, browsers: List<BrowserInfo>, dialog: DialogInterface, which: Int) {
      // which is the tapped row index, and BrowserListAdapter shows the rows in list order, so it
      // indexes the same list.
      onPicked(browsers[which])
      dialog.dismiss()
    }

    private fun showCopyUrlDialog(uri: Uri) {
      MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.dialog_copy_url_title)
        .setMessage(R.string.dialog_copy_url_message)
        .setPositiveButton(R.string.dialog_copy_url_btn) { dialog, which -> onCopyUrlClicked(uri, dialog, which) }
        .setCancelable(true)
        .show()
    }

    private fun onCopyUrlClicked(uri: Uri, dialog: DialogInterface, which: Int) {
      copyUrlToClipboard(uri, activity)
      dialog.dismiss()
    }

    private fun copyUrlToClipboard(uri: Uri, context: Context) {
        // Returns quietly when the clipboard service is unavailable.
        val manager = ContextCompat.getSystemService(context, ClipboardManager::class.java) ?: return

        manager.setPrimaryClip(ClipData.newUri(context.contentResolver, "Url", uri))
        Timber.i("Url copied")
    }

    private fun trackLaunch(browser: BrowserInfo, source: BrowserAnalytics.Source) {
        analytics.trackOpened(
            result = when {
                // The open type is chosen from the browser's supportsCustomTabs flag.
                browser.supportsCustomTabs -> BrowserAnalytics.OpenType.CustomTabs
                else -> BrowserAnalytics.OpenType.ExternalBrowser
            },
            source = source,
            `package` = browser.packageName
        )
    }

    companion object {
        private fun CustomTabsIntent.applyTargetPackage(packageName: String): CustomTabsIntent {
            return this.apply {
                // Setting the package on the intent makes launchUrl open the tab in that browser
                // instead of letting the system resolve one.
                intent.`package` = packageName
            }
        }

        private fun CustomTabsIntent.applyKeepAlive(context: Context): CustomTabsIntent {
            return this.apply {
                intent.putExtra(
                    KEEP_ALIVE,
                    CustomTabsKeepAlive.keepAliveExtra(context)
                )
            }
        }

        /**
         * Extra key under which the keep-alive value from CustomTabsKeepAlive travels with the
         * Custom Tabs intent.
         */
        private const val KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"
    }

    /**
     * Queried on first access and kept for the life of this launcher, so browsers installed or
     * removed afterwards are not seen by it.
     */
    private val browserList: BrowserList by lazy {
        loadBrowserList()
    }

    private fun loadBrowserList(): BrowserList {
        return BrowserLister.listBrowsers(activity.packageManager)
    }
}
