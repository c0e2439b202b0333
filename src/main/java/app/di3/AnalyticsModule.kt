/*
 * Tells Dagger how to build the analytics graph: one shared AnalyticsLogger, the trackers that
 * report through it, and the event builders that shape events for them. Objects marked @Singleton
 * are built once per component and then shared. Unscoped ones, including every event builder, are
 * built anew for each injection. Each tracker and builder is made through its _Factory class's
 * newInstance. Arguments must therefore be passed in the order that factory expects, and a new
 * dependency has to be added both to the parameters and to the call.
 */
package app.di3

import android.content.Context
import app.jobs.UserRepository
import app.session.AppPreferences
import com.dorvodex.android.analytics.AnalyticsLogger
import com.dorvodex.android.analytics.AnalyticsLogger_Factory
import com.dorvodex.android.analytics.AnalyticsSession
import com.dorvodex.android.analytics.BranchTracker
import com.dorvodex.android.analytics.BranchTracker_Factory
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.FacebookAnalyticsInitializer
import com.dorvodex.android.analytics.FacebookAnalyticsInitializer_Factory
import com.dorvodex.android.analytics.FacebookTracker
import com.dorvodex.android.analytics.FacebookTracker_Factory
import com.dorvodex.android.analytics.FirebaseTracker_Factory
import com.dorvodex.android.analytics.HubbleTracker
import com.dorvodex.android.analytics.HubbleTracker_Factory
import com.dorvodex.android.analytics.SalesforceTracker
import com.dorvodex.android.analytics.SalesforceTracker_Factory
import com.dorvodex.android.analytics.SolTracker
import com.dorvodex.android.analytics.SolTracker_Factory
import com.dorvodex.android.analytics.impression.SolImpressionTracker
import com.dorvodex.android.analytics.impression.SolImpressionTracker_Factory
import app.network.ApiSettings
import hubble.Hubble
import com.dorvodex.android.analytics.behaviour.eventbuilder.ApplyEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.ApplyEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.JobDetailEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.JobDetailEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.ProfileEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.ProfileEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.SalesforceEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SalesforceEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveJobEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveJobEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.SearchEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SearchEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.SponsoredJobEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.SponsoredJobEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.UniversalEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.UniversalEventBuilder_Factory
import com.dorvodex.android.analytics.behaviour.eventbuilder.UserEventBuilder
import com.dorvodex.android.analytics.behaviour.eventbuilder.UserEventBuilder_Factory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import metrics.Analytics
import tracking.TrackingEventViewer
import javax.inject.Provider
import javax.inject.Singleton

/**
 * The trackers and event builders, each built by its given factory.
 */
@Module
class AnalyticsModule {

    /** Work that outlives any screen, such as sending events. */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The device id, which the event builders and Hubble send with each event. */
    @Provides
    fun provideDeviceId(appPreferences: AppPreferences): String = appPreferences.getDeviceId()

    /**
     * There is one logger for the whole app, and every tracker below takes this same instance, so
     * events from all of them reach the one TrackingEventViewer.
     */
    @Provides
    @Singleton
    fun provideAnalyticsLogger(viewer: TrackingEventViewer): AnalyticsLogger =
        AnalyticsLogger_Factory.newInstance(viewer)

    /**
     * A singleton, so everything that injects FirebaseTracker, or Analytics through the binding
     * below, reaches the same instance. Its background work runs in the application scope, whose
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    @Provides
    @Singleton
    fun provideFirebaseTracker(
        appPreferences: AppPreferences,
        crashlytics: FirebaseCrashlytics,
        analytics: FirebaseAnalytics,
        logger: AnalyticsLogger,
        applicationScope: CoroutineScope,
        dispatchers: AppDispatchers,
        installations: FirebaseInstallations,
        userRepository: UserRepository,
    ): FirebaseTracker = FirebaseTracker_Factory.newInstance(
        appPreferences, crashlytics, analytics, logger, applicationScope, dispatchers, installations, userRepository,
    )

    /** Sign-in and sign-out set and reset the user of Firebase. */
    @Provides
    fun provideAnalytics(firebaseTracker: FirebaseTracker): Analytics = firebaseTracker

    /**
     * Also a singleton. It shares the logger, scope, dispatchers and FirebaseAnalytics instance
     * with the Firebase tracker.
     */
    @Provides
    @Singleton
    fun provideBranchTracker(
        appPreferences: AppPreferences,
        @ApplicationContext context: Context,
        logger: AnalyticsLogger,
        applicationScope: CoroutineScope,
        dispatchers: AppDispatchers,
        analytics: FirebaseAnalytics,
        userRepository: UserRepository,
    ): BranchTracker = BranchTracker_Factory.newInstance(
        appPreferences, context, logger, applicationScope, dispatchers, analytics, userRepository,
    )

    /**
     * The device id is fixed when this builder is made. The session, though, is passed as a
     * Provider, so AnalyticsSession.current is read each time the builder calls get, not once
     * here. The builder is unscoped, so each dependent builder below gets its own instance.
     */
    @Provides
    fun provideFirebaseBranchEventBuilder(deviceId: String): FirebaseBranchEventBuilder =
        FirebaseBranchEventBuilder_Factory.newInstance(deviceId, Provider { AnalyticsSession.current })

    /**
     * Job detail events wrap a base builder and also take the user repository.
     */
    @Provides
    fun provideJobDetailEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): JobDetailEventBuilder =
        JobDetailEventBuilder_Factory.newInstance(builder, users)

    /**
     * Same shape as the job detail builder: a base builder plus the user repository, built fresh
     * for each injection.
     */
    @Provides
    fun provideSaveJobEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): SaveJobEventBuilder =
        SaveJobEventBuilder_Factory.newInstance(builder, users)

    /**
     * Sponsored job events take the same two inputs as the other job builders.
     */
    @Provides
    fun provideSponsoredJobEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): SponsoredJobEventBuilder =
        SponsoredJobEventBuilder_Factory.newInstance(builder, users)

    /**
     * Save-search events also get the user repository alongside the base builder.
     */
    @Provides
    fun provideSaveSearchEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): SaveSearchEventBuilder =
        SaveSearchEventBuilder_Factory.newInstance(builder, users)

    /**
     * Apply events use a base builder and the user repository.
     */
    @Provides
    fun provideApplyEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): ApplyEventBuilder =
        ApplyEventBuilder_Factory.newInstance(builder, users)

    /**
     * Profile events use a base builder and the user repository.
     */
    @Provides
    fun provideProfileEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): ProfileEventBuilder =
        ProfileEventBuilder_Factory.newInstance(builder, users)

    /**
     * User events use a base builder and the user repository.
     */
    @Provides
    fun provideUserEventBuilder(builder: FirebaseBranchEventBuilder, users: UserRepository): UserEventBuilder =
        UserEventBuilder_Factory.newInstance(builder, users)

    /**
     * Search events take only the base builder, with no user repository.
     */
    @Provides
    fun provideSearchEventBuilder(builder: FirebaseBranchEventBuilder): SearchEventBuilder =
        SearchEventBuilder_Factory.newInstance(builder)

    /**
     * The universal builder, like the search builder, needs nothing but the base builder.
     */
    @Provides
    fun provideUniversalEventBuilder(builder: FirebaseBranchEventBuilder): UniversalEventBuilder =
        UniversalEventBuilder_Factory.newInstance(builder)

    /** The Hubble client the Hubble tracker sends through. */
    @Provides
    @Singleton
    fun provideHubble(): Hubble = Hubble()

    /**
     * A singleton around the one Hubble client. It takes the same unqualified device id String the
     * event builders use, so the id is read from preferences once, when this tracker is first
     * built.
     */
    @Provides
    @Singleton
    fun provideHubbleTracker(deviceId: String, logger: AnalyticsLogger, hubble: Hubble, userRepository: UserRepository): HubbleTracker =
        HubbleTracker_Factory.newInstance(deviceId, logger, hubble, userRepository)

    /** SOL is reached under the API's address. */
    @Provides
    fun provideApiSettings(): ApiSettings = ApiSettings

    /**
     * Built with the ApiSettings object, so SOL requests use the API's address. The unscoped
     * impression tracker below wraps this singleton.
     */
    @Provides
    @Singleton
    fun provideSolTracker(
        appPreferences: AppPreferences,
        @ApplicationContext context: Context,
        logger: AnalyticsLogger,
        networkConfig: ApiSettings,
    ): SolTracker = SolTracker_Factory.newInstance(appPreferences, context, logger, networkConfig)

    /**
     * Each injection makes a new impression tracker, but all of them report through the one
     * SolTracker.
     */
    @Provides
    fun provideSolImpressionTracker(solTracker: SolTracker): SolImpressionTracker =
        SolImpressionTracker_Factory.newInstance(solTracker)

    /**
     * A singleton that shares the logger and also reads app preferences.
     */
    @Provides
    @Singleton
    fun provideSalesforceTracker(logger: AnalyticsLogger, appPreferences: AppPreferences): SalesforceTracker =
        SalesforceTracker_Factory.newInstance(logger, appPreferences)

    /**
     * An unscoped builder that needs only the app preferences, not the Firebase base builder.
     */
    @Provides
    fun provideSalesforceEventBuilder(appPreferences: AppPreferences): SalesforceEventBuilder =
        SalesforceEventBuilder_Factory.newInstance(appPreferences)

    /**
     * Takes no arguments and is unscoped, so the Facebook tracker singleton gets the instance made
     * when that tracker is first built.
     */
    @Provides
    fun provideFacebookAnalyticsInitializer(): FacebookAnalyticsInitializer =
        FacebookAnalyticsInitializer_Factory.newInstance()

    /**
     * Built once, with the initializer, the shared logger and the application context.
     */
    @Provides
    @Singleton
    fun provideFacebookTracker(
        logger: AnalyticsLogger,
        initializer: FacebookAnalyticsInitializer,
        @ApplicationContext context: Context,
    ): FacebookTracker = FacebookTracker_Factory.newInstance(logger, initializer, context)
}
