/*
 * MainNavigator listens on the event bus and turns navigation events into screen changes: it
 * starts activities, switches tabs through the tab navigator, opens custom tabs, or republishes a
 * home event. All subscriptions are registered while the instance is constructed, because the
 * eventHub initializer runs then. clearSubscriptions disposes them, which ends delivery to these
 * handlers. Search, job detail and source page events all finish by showing the home tab, so home
 * is the tab left selected under the new screen.
 */
package navigation

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.browser.BrowserLauncher
import app.events.FireSearchEvent
import app.events.OpenProfileEvent
import search.ShowAppliedJobsEvent
import app.events.ShowObroNixEvent
import search.ShowOnboardingEvent
import search.ShowSavedJobsEvent
import app.jobs.presentation.SourcePageViewModel
import app.navigation.TabNavigator
import com.dorvodex.android.analytics.Analytica
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.JobDetailEventBuilder
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.onboarding.presentation.OnBoardingActivity
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.presentation.activities.NavigationActivity
import events.EventBus
import events.EventSubscriber
import app.features.FeatureFlag
import app.features.FeatureManager
import deeplink.DeepLinkAnalyticsHandler
import deeplinking.OpenHomeEvent
import deeplinking.OpenJobDetailEvent
import navigationevents.OpenInChromeTabEvent
import navigationevents.ShowHomeEvent
import kotlinx.coroutines.launch

class MainNavigator constructor(
    private val navigationManager: TabNavigator,
    private val activity: NavigationActivity,
    private val rootSharedViewModel: SourcePageViewModel,
    private val chromeTabManager: BrowserLauncher,
    private val eventBus: EventBus,
    private val firebaseTracker: FirebaseTracker,
    private val jobDetailEventBuilder: JobDetailEventBuilder,
    private val deepLinkAnalyticsHandler: DeepLinkAnalyticsHandler,
    private val featureManager: FeatureManager
) {
    /**
     * Each subscription maps one event class to one private handler. clearSubscriptions later
     * iterates this object and disposes each element.
     */
    private val eventHub = EventSubscriber(eventBus).apply {
        subscribeTo(FireSearchEvent::class.java) { fireSearch(it) }
        subscribeTo(OpenHomeEvent::class.java) { openHomeScreen() }
        subscribeTo(OpenJobDetailEvent::class.java) { openJobDetail(it) }
        subscribeTo(ShowObroNixEvent::class.java) { showObroNix(it) }
        subscribeTo(ShowAppliedJobsEvent::class.java) { showAppliedJobs() }
        subscribeTo(ShowSavedJobsEvent::class.java) { showSavedJobs() }
        subscribeTo(ShowOnboardingEvent::class.java) { showOnboarding() }
        subscribeTo(OpenProfileEvent::class.java) { openProfile(it) }
        subscribeTo(OpenInChromeTabEvent::class.java) { openChromeTab(it) }
    }

    private fun fireSearch(event: FireSearchEvent) {
        // The block runs in the activity's lifecycle scope, which cancels it once the activity is
        // destroyed, so no search screen is started from a dead activity.
        activity.lifecycleScope.launch {
            // The compose navigation flag decides which search screen is opened
            if (featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)) {
                val searchIntent = NewSearchActivity.intentForEvent(
                    activity, event
                )
                activity.startActivity(searchIntent)
            } else {
                val searchIntent = SearchActivity.intentForEvent(
                    activity, event
                )
                activity.startActivity(searchIntent)
            }


            // This runs only after the chosen search activity has been started, so the home tab is
            // selected beneath it.
            navigationManager.showHome()
        }
    }

    private fun openChromeTab(event: OpenInChromeTabEvent) {
        // The same uri is recorded for deep link analytics before the custom tab is opened.
        deepLinkAnalyticsHandler.trackDeepLink(event.uri)
        chromeTabManager.openInCustomTabs(event.uri)
    }

    private fun openHomeScreen() {
        // The home request is not handled here directly; it is republished as ShowHomeEvent for
        // whichever subscriber shows home.
        eventBus.publish(ShowHomeEvent)
    }

    private fun openJobDetail(event: OpenJobDetailEvent) {
        // The source page is read once and shared by the click event, the Firebase view event and
        // the job detail launch, so all three report the same source.
        val searchSourcePage = event.params.searchSourcePage
        Analytica.ClickEvent(
            event.job,
            event.params,
            Analytica.ClickType.OnSite,
            searchSourcePage
        ).track()
        val clickJobEvent = jobDetailEventBuilder.viewJob(
            event.job,
            searchSourcePage,
            Screen.External
        )
        firebaseTracker.trackEvent(clickJobEvent)
        // restartIfRunning is true, and launchedFrom uses Screen.External, the same screen passed
        // to viewJob above.
        JobDetailActivity.Companion.startFromJob(
            context = activity,
            siteId = event.params.siteId,
            job = event.job,
            restartIfRunning = true,
            jobTrackingParams = event.params,
            inputs = event.inputs,
            sourcePage = searchSourcePage,
            launchedFrom = Screen.External
        )
        // The home tab is selected after the job detail activity has been launched.
        navigationManager.showHome()
    }

    private fun openProfile(event: OpenProfileEvent) {
        navigationManager.showProfile(event)
    }


    private fun showAppliedJobs() {
        navigationManager.showAppliedJobs()
    }

    private fun showObroNix(event: ShowObroNixEvent) {
        // The source page is set on the shared view model first, then the home tab is shown.
        rootSharedViewModel.openSourcePage(event.sourcePage)
        navigationManager.showHome()
    }


    private fun showOnboarding() {
        // An explicit intent with no extras or flags, and the home tab is left unchanged.
        val onboardingIntent = Intent(activity, OnBoardingActivity::class.java)
        activity.startActivity(onboardingIntent)
    }

    private fun showSavedJobs() {
        navigationManager.showSavedJobs()
    }

    /**
     * Disposes every subscription held by eventHub, after which no handler in this class is run by
     * the bus.
     */
    fun clearSubscriptions() {
        eventHub.forEach { it.dispose() }
    }
}
