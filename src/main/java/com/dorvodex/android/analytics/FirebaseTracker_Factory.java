/*
 * Builds FirebaseTracker objects from eight providers: preferences, Crashlytics, Firebase
 * Analytics, the analytics logger, a coroutine scope, dispatchers, Firebase Installations and the
 * user repository. Construction and create() only capture the providers. Each get() resolves all
 * eight and hands the values to newInstance, which calls the tracker's constructor. Because get()
 * resolves afresh every time, two calls produce two distinct trackers; whether the dependencies
 * inside them are shared depends on how each provider is bound.
 */
package com.dorvodex.android.analytics;

import dagger.internal.Factory;

import kotlinx.coroutines.CoroutineScope;

import dispatchers.AppDispatchers;

import app.jobs.UserRepository;

import app.session.AppPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import javax.inject.Provider;

public final class FirebaseTracker_Factory implements Factory<FirebaseTracker> {
  private final Provider<AppPreferences> appPreferencesProvider;

  /**
   * The Crashlytics provider is kept separate from the Analytics one, so the tracker gets both a
   * crash-reporting handle and an event-logging handle.
   */
  private final Provider<FirebaseCrashlytics> crashlyticsProvider;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<AnalyticsLogger> loggerProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  private final Provider<AppDispatchers> dispatchersProvider;

  /**
   * Held as a provider like the rest, so the installations handle is not obtained until a tracker
   * is actually requested.
   */
  private final Provider<FirebaseInstallations> firebaseInstallationsProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public FirebaseTracker_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<FirebaseCrashlytics> crashlyticsProvider, Provider<FirebaseAnalytics> analyticsProvider,
      Provider<AnalyticsLogger> loggerProvider, Provider<CoroutineScope> applicationScopeProvider,
      Provider<AppDispatchers> dispatchersProvider,
      Provider<FirebaseInstallations> firebaseInstallationsProvider, Provider<UserRepository> userRepositoryProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.crashlyticsProvider = crashlyticsProvider;
    this.analyticsProvider = analyticsProvider;
    this.loggerProvider = loggerProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.firebaseInstallationsProvider = firebaseInstallationsProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public FirebaseTracker get() {
    // The providers are resolved left to right in constructor order; an exception from any of them
    // propagates and no tracker is created. All eight parameter types differ, so a reordered
    // argument fails to compile rather than passing the wrong dependency.
    return newInstance(appPreferencesProvider.get(), crashlyticsProvider.get(), analyticsProvider.get(), loggerProvider.get(), applicationScopeProvider.get(), dispatchersProvider.get(), firebaseInstallationsProvider.get(), userRepositoryProvider.get());
  }

  public static FirebaseTracker_Factory create(Provider<AppPreferences> appPreferencesProvider,
      Provider<FirebaseCrashlytics> crashlyticsProvider, Provider<FirebaseAnalytics> analyticsProvider,
      Provider<AnalyticsLogger> loggerProvider, Provider<CoroutineScope> applicationScopeProvider,
      Provider<AppDispatchers> dispatchersProvider, Provider<FirebaseInstallations> firebaseInstallationsProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // Stores the providers only; calling create() triggers no dependency lookups, which keeps
    // graph setup cheap until get() is used.
    return new FirebaseTracker_Factory(appPreferencesProvider, crashlyticsProvider, analyticsProvider, loggerProvider, applicationScopeProvider, dispatchersProvider, firebaseInstallationsProvider, userRepositoryProvider);
  }

  /**
   * Builds the tracker from resolved values.
   */
  public static FirebaseTracker newInstance(AppPreferences appPreferences,
      FirebaseCrashlytics crashlytics, FirebaseAnalytics analytics, AnalyticsLogger logger,
      CoroutineScope applicationScope, AppDispatchers dispatchers, FirebaseInstallations firebaseInstallations,
      UserRepository userRepository) {
    // Callers that already hold resolved values can skip the providers; get() uses this same path,
    // so both construct the tracker identically.
    return new FirebaseTracker(appPreferences, crashlytics, analytics, logger, applicationScope, dispatchers, firebaseInstallations, userRepository);
  }
}
