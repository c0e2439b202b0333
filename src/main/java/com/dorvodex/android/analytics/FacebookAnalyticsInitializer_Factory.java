/*
 * Supplies FacebookAnalyticsInitializer objects, which need no dependencies. Every get() returns a
 * new initializer, while create() always returns the one shared factory.
 */
package com.dorvodex.android.analytics;

import dagger.internal.Factory;

public final class FacebookAnalyticsInitializer_Factory implements Factory<FacebookAnalyticsInitializer> {
  @Override
  public FacebookAnalyticsInitializer get() {
    return newInstance();
  }

  public static FacebookAnalyticsInitializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FacebookAnalyticsInitializer newInstance() {
    return new FacebookAnalyticsInitializer();
  }

  /**
   * The holder class initialises only on the first create() call, so the shared factory is built
   * once, lazily, and thread-safely by JVM class-initialisation rules.
   */
  private static final class InstanceHolder {
    private static final FacebookAnalyticsInitializer_Factory INSTANCE = new FacebookAnalyticsInitializer_Factory();
  }
}
