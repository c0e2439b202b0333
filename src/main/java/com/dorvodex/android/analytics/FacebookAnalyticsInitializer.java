package com.dorvodex.android.analytics;

import facebook.FacebookConfig;

public final class FacebookAnalyticsInitializer {
  public static final int $stable = 0;

  /**
   * Marks user consent in the Facebook configuration. It only ever sets true, and nothing here
   * revokes it.
   */
  public final void consentProvided() {
    FacebookConfig.setConsentProvided(true);
  }

  public final boolean isLogsEnabled() {
    return FacebookConfig.isLogsEnabled();
  }
}
