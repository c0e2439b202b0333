/*
 * Builds the BrowserList by asking the package manager which activities handle an http VIEW
 * intent. For each match it checks whether the same package offers a Custom Tabs service and
 * whether it is the package the system resolves that intent to by default, and it stores both
 * flags in BrowserInfo. Nothing is cached here, so each call queries again.
 */
package app.browser

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.core.net.toUri
import app.extensions.nullIfBlank
import browsers.BrowserInfo
import browsers.BrowserList

internal object BrowserLister {

    fun listBrowsers(packageManager: PackageManager): BrowserList {
        val browserIntent = buildBrowseIntent()
        val list = queryBrowsers(
            manager = packageManager,
            intent = browserIntent,
            defaultBrowserPackage = getDefaultBrowserPackage(packageManager, browserIntent)
        )

        return BrowserList(list)
    }

    private fun buildBrowseIntent(): Intent {
        // The link only serves to find handlers of web links; it is never opened.
        return Intent(Intent.ACTION_VIEW, "http://www.example.com".toUri())
    }

    private fun queryBrowsers(
        manager: PackageManager,
        intent: Intent,
        defaultBrowserPackage: String?,
    ) = manager
        .queryIntentActivities(intent, getQueryFlags())
        .map { info ->
            val supportsCustomTabs = supportsCustomTabs(info, manager)
            // Every activity from the default package is marked; when no default package is
            // resolved, none is.
            val isDefault = matchesPackage(info, defaultBrowserPackage)
            BrowserInfo(info, supportsCustomTabs, isDefault)
        }

    private fun getDefaultBrowserPackage(manager: PackageManager, intent: Intent) =
        manager
            .resolveActivity(intent, 0)
            ?.activityInfo
            ?.packageName
            ?.nullIfBlank()

    private fun matchesPackage(info: ResolveInfo, packageName: String?): Boolean {
        return packageName?.equals(info.activityInfo.packageName) ?: false
    }

    private fun supportsCustomTabs(info: ResolveInfo, manager: PackageManager): Boolean {
        // The package supports Custom Tabs when a service handling the Custom Tabs action resolves
        // inside that package.
        return manager.resolveService(buildCustomTabsServiceIntent(info.activityInfo.packageName), 0) != null
    }

    private fun buildCustomTabsServiceIntent(packageName: String): Intent {
        return Intent(CUSTOM_TAB_PROVIDER_SERVICE).setPackage(packageName)
    }

    private fun getQueryFlags(): Int {
        // MATCH_ALL asks the platform not to filter the results, so the query is not narrowed
        // beyond the default-category match.
        return PackageManager.MATCH_ALL or PackageManager.MATCH_DEFAULT_ONLY
    }

    private const val CUSTOM_TAB_PROVIDER_SERVICE = "android.support.customtabs.action.CustomTabsService"
}
