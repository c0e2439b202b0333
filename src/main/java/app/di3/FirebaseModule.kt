package app.di3

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.session.RemoteConfigManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The Firebase app and the Firebase services the trackers report to.
 */
@Module
class FirebaseModule {

    /**
     * The app has no Firebase project settings of its own, so the default app is named by the
     * package alone.
     */
    @Provides
    @Singleton
    fun provideFirebaseApp(application: Application): FirebaseApp =
        FirebaseApp.getApps(application).firstOrNull()
            ?: FirebaseApp.initializeApp(
                application,
                FirebaseOptions.Builder().setApplicationId(application.packageName).build(),
            )

    /**
     * Taking the FirebaseApp makes Dagger create it first. getInstance uses the default app and
     * throws when no default app is set up.
     */
    @Provides
    @Singleton
    fun provideAnalytics(app: FirebaseApp, application: Application): FirebaseAnalytics =
        FirebaseAnalytics.getInstance(application)

    /**
     * As with the other no-argument getInstance calls here, the FirebaseApp parameter orders
     * creation after the app.
     */
    @Provides
    @Singleton
    fun provideCrashlytics(app: FirebaseApp): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Uses the given app explicitly rather than the default.
     */
    @Provides
    @Singleton
    fun provideInstallations(app: FirebaseApp): FirebaseInstallations = FirebaseInstallations.getInstance(app)

    /**
     * The no-argument getInstance reads the default app, which the FirebaseApp parameter
     * guarantees exists.
     */
    @Provides
    @Singleton
    fun provideRemoteConfig(app: FirebaseApp): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /** Sets the fetch interval and the shipped defaults once, for every reader of the config. */
    @Provides
    @Singleton
    fun provideRemoteConfigManager(remoteConfig: FirebaseRemoteConfig, installations: FirebaseInstallations): RemoteConfigManager =
        RemoteConfigManager(remoteConfig, installations)

    /**
     * The FirebaseApp parameter ensures the default app exists before getInstance runs.
     */
    @Provides
    @Singleton
    fun provideMessaging(app: FirebaseApp): FirebaseMessaging = FirebaseMessaging.getInstance()
}
