/*
 * Sends every event through AnalyticsHandler.trackEvent. Every event except keyword selection uses
 * the "onboarding" name with the step as its param, and a screen only where the method names one.
 */
package analytics

import com.dorvodex.android.ng.domain.Screen
import javax.inject.Inject

/**
 * Reports what the user does in onboarding.
 */
class OnBoardingAnalyticsHandler @Inject constructor(private val analyticsHandler: AnalyticsHandler) {

    fun trackScreen(screen: Screen) = track("shown", screen)

    /**
     * The class name becomes part of the param, so "Intro" gives "opened_Intro".
     */
    fun trackScreenOpened(screenClassName: String, screen: Screen) = track("opened_$screenClassName", screen)

    /**
     * FORWARD gives "page_forward".
     */
    fun trackPageChanged(screen: Screen, direction: PageDirection) = track("page_${direction.value}", screen)

    fun trackBackClicked() = track("back", Screen.OnBoardingAccount)

    /**
     * Unlike trackSkipped, this event carries no screen.
     */
    fun trackSkip() = track("skip")

    fun trackSkipped() = track("skipped", Screen.OnBoardingAccount)

    /**
     * This has its own event name, and the param is "position:keyword", so 2 and "nurse" give
     * "2:nurse".
     */
    fun trackKeywordSelected(position: Int, keyword: String) =
        analyticsHandler.trackEvent(AnalyticsEvent(KEYWORD_SELECTED, "$position:$keyword", Screen.OnBoardingSearchKeywords))

    fun trackSearchStarted() = track("search_started", Screen.OnBoardingSearchLocation)

    fun trackOnboardingCompleted() = track("completed", Screen.OnBoardingSearchLocation)

    private fun track(param: String, screen: Screen? = null) {
        analyticsHandler.trackEvent(AnalyticsEvent(ONBOARDING, param, screen))
    }

    private companion object {
        const val ONBOARDING = "onboarding"
        const val KEYWORD_SELECTED = "onboarding_keyword_selected"
    }
}
