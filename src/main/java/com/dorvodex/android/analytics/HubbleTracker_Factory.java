/*
 * Builds HubbleTracker objects from a device-id string, the analytics logger, a Hubble client and
 * the user repository. The providers are stored at construction. Each get() resolves all four and
 * passes them to newInstance, which calls the tracker's constructor, producing a new tracker each
 * time.
 */
package com.dorvodex.android.analytics;

import dagger.internal.Factory;

import hubble.Hubble;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class HubbleTracker_Factory implements Factory<HubbleTracker> {
  /**
   * Typed only as String, so which string arrives as the device id is decided by whoever passes
   * this provider to create() or the constructor.
   */
  private final Provider<String> deviceIdProvider;

  private final Provider<AnalyticsLogger> loggerProvider;

  private final Provider<Hubble> hubbleProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public HubbleTracker_Factory(Provider<String> deviceIdProvider,
      Provider<AnalyticsLogger> loggerProvider, Provider<Hubble> hubbleProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.loggerProvider = loggerProvider;
    this.hubbleProvider = hubbleProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public HubbleTracker get() {
    // Resolves deviceId, logger, hubble and user repository in that order; the device id is read
    // again on every call rather than cached.
    return newInstance(deviceIdProvider.get(), loggerProvider.get(), hubbleProvider.get(), userRepositoryProvider.get());
  }

  public static HubbleTracker_Factory create(Provider<String> deviceIdProvider,
      Provider<AnalyticsLogger> loggerProvider, Provider<Hubble> hubbleProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new HubbleTracker_Factory(deviceIdProvider, loggerProvider, hubbleProvider, userRepositoryProvider);
  }

  public static HubbleTracker newInstance(String deviceId, AnalyticsLogger logger, Hubble hubble,
      UserRepository userRepository) {
    return new HubbleTracker(deviceId, logger, hubble, userRepository);
  }
}
