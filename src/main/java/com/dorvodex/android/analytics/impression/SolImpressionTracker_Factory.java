/*
 * Creates SolImpressionTracker objects around a SolTracker: get asks the stored provider for a
 * tracker, and newInstance wraps it in a new impression tracker.
 */
package com.dorvodex.android.analytics.impression;

import com.dorvodex.android.analytics.SolTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SolImpressionTracker_Factory implements Factory<SolImpressionTracker> {
  private final Provider<SolTracker> solTrackerProvider;

  public SolImpressionTracker_Factory(Provider<SolTracker> solTrackerProvider) {
    this.solTrackerProvider = solTrackerProvider;
  }

  @Override
  public SolImpressionTracker get() {
    // No instance is kept, so each call constructs another impression tracker from a fresh
    // provider lookup.
    return newInstance(solTrackerProvider.get());
  }

  public static SolImpressionTracker_Factory create(Provider<SolTracker> solTrackerProvider) {
    return new SolImpressionTracker_Factory(solTrackerProvider);
  }

  public static SolImpressionTracker newInstance(SolTracker tracker) {
    return new SolImpressionTracker(tracker);
  }
}
