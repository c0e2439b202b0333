package com.dorvodex.android

import analytics.AnalyticsEvent
import android.app.Application
import app.jobs.AppResources
import app.session2.ClipboardWriter
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.di.AppComponent
import com.dorvodex.android.di.DaggerAppComponent
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import dagger.hilt.internal.GeneratedComponentManager
import logging.ClipboardHelper
import tracking.Tracker
import ui.app.ActivityLocaleTracker

/**
 * The application: it holds the component tree that Hilt's component managers reach from each
 * activity, fragment and view model.
 */
class DorvodexApp : Application(), GeneratedComponentManager<AppComponent>, HasAndroidInjector {

    /**
     * Built on first use and kept; Kotlin's lazy is synchronized by default, so concurrent first
     * calls still get one component.
     */
    private val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    private val localeTracker = ActivityLocaleTracker(this)

    /** Strings in the locale of the activity on screen. */
    val appResources: AppResources
        get() = localeTracker

    override fun onCreate() {
        super.onCreate()
        // Registered first in onCreate so appResources can follow the locale of every activity
        // from the first one started.
        registerActivityLifecycleCallbacks(localeTracker)
        ClipboardHelper.clipboard = ClipboardWriter(this)
        // The lambda fetches the analytics handler from the component at each view; views reported
        // before this line are dropped.
        ScreenViewTracking.onScreenView = { screen, screenClass ->
            component.analyticsHandler().trackEvent(AnalyticsEvent("screen_view", screenClass, screen))
        }
        // Creates the preferences the static AppPreferences calls read.
        component.appPreferences()
        // Firebase is set up before any tracker or flag reads it
        component.firebaseApp()
        // The trackers that read the device, site and user once at start.
        component.hubbleTracker().also { it.init(); Tracker.register(it::updateUserId) }
        // Each tracker is started before it is registered for user id changes.
        component.solTracker().also { it.init(); Tracker.register(it::updateUserId) }
        component.salesforceTracker().init(this)
        // This one tracker hears the impressions, dismissals and clicks of in-app messages.
        component.inAppMessageAnalyticsTracker().let {
            FirebaseInAppMessaging.getInstance().apply {
                addImpressionListener(it)
                addDismissListener(it)
                addClickListener(it)
            }
        }
    }

    override fun generatedComponent(): AppComponent = component

    /** The injectors of the activities on BaseDaggerActivity (the legacy search form). */
    override fun androidInjector(): AndroidInjector<Any> = component.androidInjector()
}
