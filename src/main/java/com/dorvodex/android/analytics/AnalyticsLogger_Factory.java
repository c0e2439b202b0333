/*
 * Supplies AnalyticsLogger objects to Dagger from a single TrackingEventViewer provider. Each
 * get() resolves that provider at call time and passes the result to newInstance, which calls the
 * constructor, so every call returns a new logger.
 */
package com.dorvodex.android.analytics;

import tracking.TrackingEventViewer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsLogger_Factory implements Factory<AnalyticsLogger> {
  private final Provider<TrackingEventViewer> trackingEventViewerProvider;

  public AnalyticsLogger_Factory(Provider<TrackingEventViewer> trackingEventViewerProvider) {
    this.trackingEventViewerProvider = trackingEventViewerProvider;
  }

  @Override
  public AnalyticsLogger get() {
    return newInstance(trackingEventViewerProvider.get());
  }

  /**
   * Only wraps the provider; nothing is resolved until get() is called on the returned factory.
   */
  public static AnalyticsLogger_Factory create(Provider<TrackingEventViewer> trackingEventViewerProvider) {
    return new AnalyticsLogger_Factory(trackingEventViewerProvider);
  }

  public static AnalyticsLogger newInstance(TrackingEventViewer trackingEventViewer) {
    return new AnalyticsLogger(trackingEventViewer);
  }
}
