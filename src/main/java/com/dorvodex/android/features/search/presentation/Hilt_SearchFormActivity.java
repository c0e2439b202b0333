package com.dorvodex.android.features.search.presentation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;

import com.dorvodex.android.presentation.activities.InAppMessagingActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import searchformdi.SearchFormComponent;

/**
 * A generated base class to be extended by the activity using dagger.hilt.
 * The generated class allows a hilt injector to be added to the activity receiving injection.
 *
 */
public abstract class Hilt_SearchFormActivity extends InAppMessagingActivity
  
                                         {
  /**
   * Guards inject() so the component injects this activity at most once, however many times the
   * callback or a subclass calls it.
   */
  private boolean injected = false;

  /**
   * Registering the listener in the constructor makes injection run when the context becomes
   * available, before subclass code in onCreate uses injected fields.
   */
  Hilt_SearchFormActivity() {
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
      ((SearchFormComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSearchFormActivity(UnsafeCasts.<SearchFormComposeActivity>unsafeCast(this));
    }
  }
}
