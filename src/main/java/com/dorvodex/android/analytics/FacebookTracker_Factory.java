/*
 * Builds FacebookTracker objects from three providers: the analytics logger, the Facebook
 * initializer and an Android context. Providers are stored at construction and resolved only
 * inside get(), which passes the values to newInstance. So each call returns a new tracker.
 */
package com.dorvodex.android.analytics;

import dagger.internal.Factory;

import android.content.Context;

import javax.inject.Provider;

public final class FacebookTracker_Factory implements Factory<FacebookTracker> {
  private final Provider<AnalyticsLogger> loggerProvider;

  private final Provider<FacebookAnalyticsInitializer> initializerProvider;

  private final Provider<Context> contextProvider;

  public FacebookTracker_Factory(Provider<AnalyticsLogger> loggerProvider,
      Provider<FacebookAnalyticsInitializer> initializerProvider, Provider<Context> contextProvider) {
    this.loggerProvider = loggerProvider;
    this.initializerProvider = initializerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FacebookTracker get() {
    // Resolves logger, initializer and context in that order on every call. A throwing provider
    // aborts construction before the tracker exists.
    return newInstance(loggerProvider.get(), initializerProvider.get(), contextProvider.get());
  }

  public static FacebookTracker_Factory create(Provider<AnalyticsLogger> loggerProvider,
      Provider<FacebookAnalyticsInitializer> initializerProvider, Provider<Context> contextProvider) {
    return new FacebookTracker_Factory(loggerProvider, initializerProvider, contextProvider);
  }

  /**
   * Direct construction path for callers holding resolved values; it performs no checks of its own
   * on its arguments.
   */
  public static FacebookTracker newInstance(AnalyticsLogger logger,
      FacebookAnalyticsInitializer initializer, Context context) {
    return new FacebookTracker(logger, initializer, context);
  }
}
