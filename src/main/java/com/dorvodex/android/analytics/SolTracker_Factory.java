/*
 * Supplies SolTracker objects to the injection graph. The factory holds four providers:
 * preferences, an Android Context, the logger and the network settings. get resolves each one and
 * passes the values to newInstance, which runs the constructor. create and newInstance are static,
 * so a caller can either keep a factory or build a tracker directly from values it already has.
 */
package com.dorvodex.android.analytics;

import app.session.AppPreferences;

import app.network.ApiSettings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SolTracker_Factory implements Factory<SolTracker> {
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsLogger> loggerProvider;

  private final Provider<ApiSettings> networkConfigProvider;

  public SolTracker_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<Context> contextProvider, Provider<AnalyticsLogger> loggerProvider,
      Provider<ApiSettings> networkConfigProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.networkConfigProvider = networkConfigProvider;
  }

  @Override
  public SolTracker get() {
    // The arguments must follow the constructor's order of preferences, context, logger and
    // settings. A new tracker is built on every call, from whatever the providers return at that
    // moment.
    return newInstance(appPreferencesProvider.get(), contextProvider.get(), loggerProvider.get(), networkConfigProvider.get());
  }

  public static SolTracker_Factory create(Provider<AppPreferences> appPreferencesProvider,
      Provider<Context> contextProvider, Provider<AnalyticsLogger> loggerProvider,
      Provider<ApiSettings> networkConfigProvider) {
    return new SolTracker_Factory(appPreferencesProvider, contextProvider, loggerProvider, networkConfigProvider);
  }

  public static SolTracker newInstance(AppPreferences appPreferences, Context context, AnalyticsLogger logger,
      ApiSettings networkConfig) {
    return new SolTracker(appPreferences, context, logger, networkConfig);
  }
}
