/*
 * Produces SalesforceEventBuilder objects from a single preferences provider: get reads the
 * provider and delegates to newInstance, which calls the constructor.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import app.session.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SalesforceEventBuilder_Factory implements Factory<SalesforceEventBuilder> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public SalesforceEventBuilder_Factory(Provider<AppPreferences> appPreferencesProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public SalesforceEventBuilder get() {
    // The provider is read only here, so each call builds a new event builder from whatever
    // preferences it yields at that time.
    return newInstance(appPreferencesProvider.get());
  }

  public static SalesforceEventBuilder_Factory create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new SalesforceEventBuilder_Factory(appPreferencesProvider);
  }

  public static SalesforceEventBuilder newInstance(AppPreferences appPreferences) {
    return new SalesforceEventBuilder(appPreferences);
  }
}
