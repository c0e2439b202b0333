package browsers

/**
 * The installed browsers, and among them the ones a link should go to first.
 */
class BrowserList(val browsers: List<BrowserInfo>) {

    val customTabsBrowsers: List<BrowserInfo> = browsers.filter { it.supportsCustomTabs }

    val defaultBrowser: BrowserInfo? = browsers.firstOrNull { it.isDefault }

    /**
     * This is null when the default browser lacks Custom Tabs, even if other Custom Tabs browsers
     * exist.
     */
    val defaultCustomTabsBrowser: BrowserInfo? = customTabsBrowsers.firstOrNull { it.isDefault }

    /** The first Custom Tabs browser of the preferred packages, in their order. */
    val preferredCustomTabsBrowser: BrowserInfo? = PREFERRED_PACKAGES.firstNotNullOfOrNull { name ->
        customTabsBrowsers.firstOrNull { it.packageName == name }
    }

    val summary: String
        get() = "Browsers: ${browsers.map { it.packageName }}, Custom Tabs: ${customTabsBrowsers.map { it.packageName }}, " +
            "default: ${defaultBrowser?.packageName}"

    private companion object {
        /**
         * The order is the preference: stable, then beta, then dev.
         */
        val PREFERRED_PACKAGES = listOf("com.android.chrome", "com.chrome.beta", "com.chrome.dev")
    }
}
