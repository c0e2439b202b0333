/*
 * Checks analytics end to end without the DI graph. The trackers are built by hand from the
 * modules, sharing one AppPreferences and one UserSessionRepository, so device id and country
 * agree across trackers. The NPS test reads events from Firebase and from a TrackingEventViewer.
 * The Hubble test counts what a fake Hubble received per country. The impression test feeds
 * SolImpressionTracker timed visibility snapshots and reads what SolSdk tracked.
 */
package com.dorvodex.android.analytics

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.analytics.nps.NpsTracker
import app.di3.AnalyticsModule
import app.di3.ApiModule
import app.di3.FirebaseModule
import app.features.FeatureManager
import app.network.api.UserService
import app.session.AppPreferences
import com.dorvodex.android.DorvodexApp
import app.session2.CountryPreferences
import app.session2.UserSessionRepository
import com.dorvodex.android.analytics.impression.Impression
import com.dorvodex.android.analytics.impression.PositionType
import com.dorvodex.android.analytics.impression.SolImpressionTracker
import com.dorvodex.android.analytics.impression.Snapshot
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import dispatchers.AppDispatchers
import hubble.Hubble
import hubble.HubbleEvent
import hubble.SendMode
import job.JobContent
import job.UserParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sol.EventType
import sol.SolSdk
import tracking.TrackingEventViewer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val preferences = AppPreferences(app)
    /**
     * The same preferences as the trackers, so a country set here is the one the Hubble tracker
     * sees.
     */
    private val users = ApiModule().let { api ->
        UserSessionRepository(
            api.provideRetrofit(api.provideOkHttpClient(), api.provideGson()).create(UserService::class.java),
            AppDispatchers(),
            preferences,
            CountryPreferences(FeatureManager((app as DorvodexApp).generatedComponent().remoteConfigManager())),
        )
    }
    /**
     * Receives each event the loggers pass on, with a tag and a name.
     */
    private val viewer = TrackingEventViewer()
    private val firebaseApp = FirebaseModule().provideFirebaseApp(app)
    private val analytics = FirebaseModule().provideAnalytics(firebaseApp, app)
    private val analyticsModule = AnalyticsModule()
    private val firebaseTracker = analyticsModule.provideFirebaseTracker(
        preferences,
        FirebaseModule().provideCrashlytics(firebaseApp),
        analytics,
        analyticsModule.provideAnalyticsLogger(viewer),
        analyticsModule.provideApplicationScope(),
        AppDispatchers(),
        FirebaseModule().provideInstallations(firebaseApp),
        users,
    )
    /**
     * Stamps events with the device id stored in the shared preferences.
     */
    private val eventBuilder = analyticsModule.provideFirebaseBranchEventBuilder(analyticsModule.provideDeviceId(preferences))

    @Test
    fun npsEventsReachFirebaseWithTheirParameters() {
        // Counts earlier events, so only this test's events are checked.
        val before = analytics.loggedEvents().size
        val nps = NpsTracker(eventBuilder, firebaseTracker)

        nps.trackFormOffered("apply")
        nps.trackFormSubmitted("apply")

        val sent = analytics.loggedEvents().drop(before)
        assertEquals(listOf("nps", "nps"), sent.map { it.key })
        assertEquals(listOf("form_offered", "form_submitted"), sent.map { it.value.getString("event_param") })
        sent.forEach {
            assertEquals("apply", it.value.getString("nps_name"))
            // Each event carries the shared device id and the current analytics session id.
            assertEquals(preferences.getDeviceId(), it.value.getString("device_id"))
            assertEquals(AnalyticsSession.current.id, it.value.getString("session_id"))
        }
        // The viewer saw both events, tagged FIREBASE.
        assertEquals(listOf("FIREBASE" to "nps", "FIREBASE" to "nps"), viewer.events.map { it.tag to it.name })
    }

    @Test
    fun hubbleSendsOnlyForHubbleCountriesWithSmarterSearch() {
        // A fake Hubble that records the device id, page views and sent events.
        val hubble = Hubble()
        val tracker = analyticsModule.provideHubbleTracker("device-1", analyticsModule.provideAnalyticsLogger(viewer), hubble, users)
        // Set before `init`, so the tracker starts on the AU site.
        users.updateCountry(Country.AU)
        tracker.init()
        assertEquals("device-1", hubble.deviceId)

        tracker.trackPageView(Screen.Home)
        tracker.trackApplySucceeded("job-1", null)
        // The Home page view goes out for validation.
        assertEquals(listOf("home" to SendMode.ForValidation), hubble.pageViews)
        assertTrue((hubble.sent.single().first as HubbleEvent.ApplySucceeded).data.jobId == "job-1")

        // Canada uses smarter search but is no Hubble country; the US is neither.
        listOf(Country.CA, Country.US).forEach { country ->
            tracker.updateSiteId(country.siteId)
            // Neither CA nor US sends anything.
            tracker.trackPageView(Screen.Home)
            tracker.trackApplySucceeded("job-2", null)
        }
        // Still only the two AU events.
        assertEquals(1, hubble.pageViews.size)
        assertEquals(1, hubble.sent.size)
    }

    @Test
    fun solCountsAnImpressionOnlyWhenHalfVisibleForASecond() {
        // Each card is 100 high in a 1000 high container.
        val solTracker = analyticsModule.provideSolTracker(preferences, app, analyticsModule.provideAnalyticsLogger(viewer), analyticsModule.provideApiSettings())
        val impressions = SolImpressionTracker(solTracker)
        fun card(id: String, type: PositionType, top: Int) = Impression(
            SourcePage.SearchResult, Job(JobContent(id, "Cook $id"), UserParam(id)), JobTrackingParams.EMPTY, type, 0, 1,
            viewTop = top, viewHeight = 100,
        )
        // Top -40 leaves 60 of 100 visible; top -60 leaves 40, under half.
        val first = card("first", PositionType.First, -40)
        val cutFirst = card("cut", PositionType.First, -60)
        val middle = card("middle", PositionType.Middle, 200)
        // Top 950 shows 50 of 100, exactly half, which counts.
        val last = card("last", PositionType.Last, 950)
        val before = SolSdk.tracked.size

        impressions.onSnapshot(Snapshot(1, 0, listOf(first, cutFirst, middle, last), containerHeight = 1000), time = 0)
        // `first` left after 999 ms, one short of the second, so it never counts.
        impressions.onSnapshot(Snapshot(2, 0, listOf(cutFirst, middle, last), containerHeight = 1000), time = 999)
        // `middle` was visible from 0 to 1000, exactly one second, so it counts.
        impressions.onSnapshot(Snapshot(3, 0, listOf(last), containerHeight = 1000), time = 1000)
        // `last` was visible from 0 to 5000 and counts.
        impressions.onSnapshot(Snapshot(4, 0, emptyList(), containerHeight = 1000), time = 5000)
        // `middle`'s second stretch, 5000 to 9000, adds no event, so it counts once here.
        impressions.onSnapshot(Snapshot(5, 0, listOf(middle), containerHeight = 1000), time = 5000)
        impressions.onSnapshot(Snapshot(6, 0, emptyList(), containerHeight = 1000), time = 9000)

        val sent = SolSdk.tracked.drop(before)
        assertEquals(listOf(EventType.IMPRESSION, EventType.IMPRESSION), sent.map { it.type })
        // `cut` never counts, being under half visible the whole time.
        assertEquals(listOf("middle", "last"), sent.map { it.params()["job_id"] })
    }
}
