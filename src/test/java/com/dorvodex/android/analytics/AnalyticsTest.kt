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
import app.session2.CountryPreferences
import app.session2.UserSessionRepository
import com.google.firebase.analytics.FirebaseAnalytics
import dispatchers.AppDispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tracking.TrackingEventViewer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val preferences = AppPreferences(app)
    private val users = ApiModule().let { api ->
        UserSessionRepository(
            api.provideRetrofit(api.provideOkHttpClient(), api.provideGson()).create(UserService::class.java),
            AppDispatchers(),
            preferences,
            CountryPreferences(FeatureManager(app)),
        )
    }
    private val viewer = TrackingEventViewer()
    private val firebaseApp = FirebaseModule().provideFirebaseApp(app)
    private val analytics = FirebaseModule().provideAnalytics(firebaseApp, app)
    private val modules = AnalyticsModule()
    private val firebaseTracker = modules.provideFirebaseTracker(
        preferences,
        FirebaseModule().provideCrashlytics(firebaseApp),
        analytics,
        modules.provideAnalyticsLogger(viewer),
        modules.provideApplicationScope(),
        AppDispatchers(),
        FirebaseModule().provideInstallations(firebaseApp),
        users,
    )
    private val eventBuilder = modules.provideFirebaseBranchEventBuilder(modules.provideDeviceId(preferences))

    @Test
    fun npsEventsReachFirebaseWithTheirParameters() {
        val before = analytics.loggedEvents().size
        val nps = NpsTracker(eventBuilder, firebaseTracker)

        nps.trackFormOffered("apply")
        nps.trackFormSubmitted("apply")

        val sent = analytics.loggedEvents().drop(before)
        assertEquals(listOf("nps", "nps"), sent.map { it.key })
        assertEquals(listOf("form_offered", "form_submitted"), sent.map { it.value.getString("event_param") })
        sent.forEach {
            assertEquals("apply", it.value.getString("nps_name"))
            assertEquals(preferences.getDeviceId(), it.value.getString("device_id"))
            assertEquals(AnalyticsSession.current.id, it.value.getString("session_id"))
        }
        assertEquals(listOf("FIREBASE" to "nps", "FIREBASE" to "nps"), viewer.events.map { it.tag to it.name })
    }
}
