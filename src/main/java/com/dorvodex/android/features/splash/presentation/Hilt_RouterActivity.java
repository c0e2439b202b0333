package com.dorvodex.android.features.splash.presentation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import splashdi.RouterComponent;

/**
 * A generated base class to be extended by the activity using dagger.hilt.
 * The generated class allows a hilt injector to be added to the activity receiving injection.
 *
 */
public abstract class Hilt_RouterActivity extends com.dorvodex.android.presentation.activities.InAppMessagingActivity
  
                                     {
  /**
   * Guards inject() so this activity is injected at most once.
   */
  private boolean injected = false;

  /**
   * Registering the listener in the constructor makes injection run when the context becomes
   * available, before onCreate uses injected fields.
   */
  Hilt_RouterActivity() {
    super();
    setupActivityCallback();
  }

  private void setupActivityCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(@NonNull Context context) {
        inject();
      }
    });
  }

  @Override
  protected void inject() {
    // Set before injecting, so a re-entrant call during injection does nothing.
    if (!injected) {
      injected = true;
      ((RouterComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectRouterActivity(UnsafeCasts.<RouterActivity>unsafeCast(this));
    }
  }
}
