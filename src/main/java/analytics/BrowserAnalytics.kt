package analytics

import javax.inject.Inject

/**
 * Reports how links were opened: with which kind of browser, why that browser, or that none could
 * open them.
 */
class BrowserAnalytics @Inject constructor(private val analyticsHandler: AnalyticsHandler) {

    enum class OpenType { CustomTabs, ExternalBrowser, NoBrowser }

    /** Why the browser was chosen: the only one, the default, the preferred, or the user's pick. */
    enum class Source { OnlyOne, Default, Preferred, Picker }

    fun trackOpened(result: OpenType, source: Source, `package`: String) {
        // Packs all three into one param, e.g. "CustomTabs/Default/" followed by the package name;
        // the enums give their names.
        analyticsHandler.trackEvent(AnalyticsEvent(OPENED, "$result/$source/${`package`}"))
    }

    fun trackOpenFailed(result: OpenType) {
        // Only the open type is sent, since no browser was opened.
        analyticsHandler.trackEvent(AnalyticsEvent(OPEN_FAILED, result.name))
    }

    private companion object {
        const val OPENED = "browser_opened"
        const val OPEN_FAILED = "browser_open_failed"
    }
}
