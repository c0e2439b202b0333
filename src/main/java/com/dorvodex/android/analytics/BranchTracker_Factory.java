/*
 * Builds BranchTracker objects from seven dependency providers: preferences, an Android context,
 * the analytics logger, a coroutine scope, dispatchers, Firebase Analytics and the user
 * repository. The constructor or create() only stores the providers. Each get() resolves every
 * provider and passes the values to newInstance, which calls the tracker's constructor. So every
 * get() yields a new tracker built from whatever the providers return at that moment.
 */
package com.dorvodex.android.analytics;

import dagger.internal.Factory;

import kotlinx.coroutines.CoroutineScope;

import dispatchers.AppDispatchers;

import android.content.Context;

import app.jobs.UserRepository;

import app.session.AppPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Provider;

public final class BranchTracker_Factory implements Factory<BranchTracker> {
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsLogger> loggerProvider;

  /**
   * The scope is handed to the tracker's constructor unchanged; this factory never launches work
   * on it.
   */
  private final Provider<CoroutineScope> applicationScopeProvider;

  private final Provider<AppDispatchers> dispatchersProvider;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public BranchTracker_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<Context> contextProvider, Provider<AnalyticsLogger> loggerProvider,
      Provider<CoroutineScope> applicationScopeProvider, Provider<AppDispatchers> dispatchersProvider,
      Provider<FirebaseAnalytics> analyticsProvider, Provider<UserRepository> userRepositoryProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.analyticsProvider = analyticsProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public BranchTracker get() {
    // Java evaluates the arguments left to right, so the providers are resolved in
    // constructor-parameter order on each call. If any provider throws, no tracker is built. Every
    // parameter has a distinct type, so a reordered argument fails to compile rather than passing
    // the wrong dependency.
    return newInstance(appPreferencesProvider.get(), contextProvider.get(), loggerProvider.get(), applicationScopeProvider.get(), dispatchersProvider.get(), analyticsProvider.get(), userRepositoryProvider.get());
  }

  /**
   * Stores the providers without calling get() on any of them, so dependency resolution is
   * deferred until the factory's own get().
   */
  public static BranchTracker_Factory create(Provider<AppPreferences> appPreferencesProvider,
      Provider<Context> contextProvider, Provider<AnalyticsLogger> loggerProvider,
      Provider<CoroutineScope> applicationScopeProvider, Provider<AppDispatchers> dispatchersProvider,
      Provider<FirebaseAnalytics> analyticsProvider, Provider<UserRepository> userRepositoryProvider) {
    return new BranchTracker_Factory(appPreferencesProvider, contextProvider, loggerProvider, applicationScopeProvider, dispatchersProvider, analyticsProvider, userRepositoryProvider);
  }

  /**
   * Lets callers that already hold resolved values build a tracker without providers; get()
   * funnels through here, so both paths construct it the same way.
   */
  public static BranchTracker newInstance(AppPreferences appPreferences, Context context,
      AnalyticsLogger logger, CoroutineScope applicationScope, AppDispatchers dispatchers,
      FirebaseAnalytics analytics, UserRepository userRepository) {
    return new BranchTracker(appPreferences, context, logger, applicationScope, dispatchers, analytics, userRepository);
  }
}
