/*
 * Wraps the Facebook SDK's global switch for automatic app-event logging: one method turns it on,
 * the other reads its current state.
 */
package com.dorvodex.android.analytics;

import com.facebook.FacebookSdk;

public final class FacebookAnalyticsInitializer {
  public static final int $stable = 0;

  public final void consentProvided() {
    FacebookSdk.setAutoLogAppEventsEnabled(true);
  }

  public final boolean isLogsEnabled() {
    return FacebookSdk.getAutoLogAppEventsEnabled();
  }
}
