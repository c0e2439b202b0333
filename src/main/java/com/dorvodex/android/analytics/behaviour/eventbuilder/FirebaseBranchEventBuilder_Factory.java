/*
 * Builds FirebaseBranchEventBuilder objects from a device-id string and a session provider. Unlike
 * the device id, the session provider is not resolved here: the builder receives the provider
 * itself.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseBranchEventBuilder_Factory implements Factory<FirebaseBranchEventBuilder> {
  private final Provider<String> deviceIdProvider;

  private final Provider sessionProvider;

  public FirebaseBranchEventBuilder_Factory(Provider<String> deviceIdProvider,
      Provider sessionProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public FirebaseBranchEventBuilder get() {
    // Only the device id is fetched now; the session provider goes through untouched, so the
    // session value is not read when the builder is constructed.
    return newInstance(deviceIdProvider.get(), sessionProvider);
  }

  public static FirebaseBranchEventBuilder_Factory create(Provider<String> deviceIdProvider,
      Provider sessionProvider) {
    return new FirebaseBranchEventBuilder_Factory(deviceIdProvider, sessionProvider);
  }

  public static FirebaseBranchEventBuilder newInstance(String deviceId, Provider session) {
    return new FirebaseBranchEventBuilder(deviceId, session);
  }
}
