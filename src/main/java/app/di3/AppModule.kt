/*
 * Provides the app-wide objects the other modules build on: preferences, resources, feature flags,
 * the clock, dispatchers, the country store and the user repository. It also binds several
 * interfaces to their concrete repositories. The singletons here are shared across the app, and
 * each interface binding gets whatever instance Dagger builds for the implementation.
 */
package app.di3

import android.app.Application
import android.content.Context
import app.jobs.AppResources
import app.jobs.ClipboardGateway
import com.dorvodex.android.DorvodexApp
import app.features.FeatureManager
import app.jobs.CountryStore
import app.jobs.UserRepository
import app.network.api.UserService
import app.network.ApiSettings
import app.session.AppPreferences
import app.session.RemoteConfigManager
import app.session.CookieUpdater
import app.session2.ClipboardWriter
import app.session2.CountryPreferences
import app.session2.UserSessionRepository
import dagger.Module
import dagger.Provides
import app.evleren.EvleRenRepository
import domain.LocalJobsSource
import dagger.hilt.android.qualifiers.ApplicationContext
import dispatchers.AppDispatchers
import javax.inject.Singleton
import jobdetail2.JobDetailRepository
import jobdetailsource.JobDetailSource
import alerts.SavedAlertsStore
import alertsdata.SavedAlertRepository
import com.dorvodex.android.features.reminder.network.ReminderRepositoryImpl
import reminder.ReminderRepository
import java.time.Clock

/**
 * The app-wide session, preference, flag and dispatcher objects.
 */
@Module
class AppModule {

    @Provides
    @Singleton
    fun provideAppPreferences(@ApplicationContext context: Context): AppPreferences = AppPreferences(context)

    /**
     * Casts the Application, so this only works when the app runs as DorvodexApp; otherwise the
     * cast throws ClassCastException.
     */
    @Provides
    fun provideAppResources(application: Application): AppResources = (application as DorvodexApp).appResources

    @Provides
    @Singleton
    fun provideFeatureManager(remoteConfigManager: RemoteConfigManager): FeatureManager = FeatureManager(remoteConfigManager)

    /**
     * The clock is unscoped and uses the device's default zone as it stands when the clock is
     * injected.
     */
    @Provides
    fun provideClock(): Clock = Clock.systemDefaultZone()

    @Provides
    @Singleton
    fun provideAppDispatchers(): AppDispatchers = AppDispatchers()

    /**
     * The country store is built from the feature manager, which in turn sits on the remote config
     * manager.
     */
    @Provides
    @Singleton
    fun provideCountryStore(featureManager: FeatureManager): CountryStore = CountryPreferences(featureManager)

    /**
     * A singleton, so every caller shares one instance, built from the user service, dispatchers,
     * preferences and country store.
     */
    @Provides
    @Singleton
    fun provideUserRepository(
        userService: UserService,
        dispatchers: AppDispatchers,
        appPreferences: AppPreferences,
        countryStore: CountryStore,
    ): UserRepository = UserSessionRepository(userService, dispatchers, appPreferences, countryStore)

    @Provides
    fun provideClipboardGateway(@ApplicationContext context: Context): ClipboardGateway = ClipboardWriter(context)

    /**
     * These four lines bind interfaces to repositories that Dagger constructs itself. Swapping an
     * implementation only means changing the parameter type.
     */
    @Provides
    fun provideJobDetailSource(repository: JobDetailRepository): JobDetailSource = repository

    @Provides
    fun provideReminderRepository(repository: ReminderRepositoryImpl): ReminderRepository = repository

    @Provides
    fun provideSavedAlertsStore(repository: SavedAlertRepository): SavedAlertsStore = repository

    @Provides
    fun provideLocalJobsSource(repository: EvleRenRepository): LocalJobsSource = repository

    /**
     * Built on the same base URL as the Retrofit client, with a new instance for each injection.
     */
    @Provides
    fun provideCookieUpdater(): CookieUpdater = CookieUpdater(ApiSettings.baseUrl)
}
