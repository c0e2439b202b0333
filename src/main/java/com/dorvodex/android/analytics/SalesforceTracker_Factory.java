/*
 * Builds SalesforceTracker objects for dependency injection. create wraps a logger provider and a
 * preferences provider in a factory. Each get call pulls one value from each provider and hands
 * both to newInstance, which calls the constructor.
 */
package com.dorvodex.android.analytics;

import app.session.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SalesforceTracker_Factory implements Factory<SalesforceTracker> {
  private final Provider<AnalyticsLogger> loggerProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public SalesforceTracker_Factory(Provider<AnalyticsLogger> loggerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.loggerProvider = loggerProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public SalesforceTracker get() {
    // Nothing is cached, so every call constructs a new tracker, and neither provider is read
    // until a tracker is requested.
    return newInstance(loggerProvider.get(), appPreferencesProvider.get());
  }

  public static SalesforceTracker_Factory create(
      Provider<AnalyticsLogger> loggerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new SalesforceTracker_Factory(loggerProvider, appPreferencesProvider);
  }

  public static SalesforceTracker newInstance(AnalyticsLogger logger, AppPreferences appPreferences) {
    return new SalesforceTracker(logger, appPreferences);
  }
}
