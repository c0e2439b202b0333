/*
 * Connects an activity to its dependency-injection component. The constructor registers a
 * context-available listener whose only job is calling inject(). inject() then takes the component
 * from a lazily created ActivityComponentManager, casts it to VideoRecordingComponent and injects
 * the activity a single time. During onCreate, when the application is a
 * GeneratedComponentManager, the manager's SavedStateHandleHolder is fetched and, if invalid,
 * given the default ViewModel creation extras. onDestroy clears the holder. The ViewModel factory
 * is the one DefaultViewModelFactories builds around the default.
 */
package com.dorvodex.android.features.video;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import videodi.VideoRecordingComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * A generated base class to be extended by the activity using dagger.hilt. The generated class
 * allows a hilt injector to be added to the activity receiving injection.
 *
 */
public abstract class Hilt_VideoRecordingResponseActivity extends AppCompatActivity
    implements GeneratedComponentManagerHolder {

  /**
   * Left null if the application is not a GeneratedComponentManager, so every use checks it for
   * null first.
   */
  private SavedStateHandleHolder componentHolder;

  /**
   * Volatile, so other threads see the manager only after it is fully constructed.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_VideoRecordingResponseActivity() {
    super();
    // Registering the listener at construction lets inject() run as soon as a context exists,
    // before the subclass's onCreate code after super.onCreate.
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

  private void initComponentIfNeeded() {
    if (getApplication() instanceof GeneratedComponentManager) {
      componentHolder = componentManager().getSavedStateHandleHolder();
      // Extras are written only into an invalid holder. A valid one is left as it is.
      if (componentHolder.isInvalid()) {
        componentHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden for custom component manager
   * creation as long as the returned manager extends from {@link ActivityComponentManager}.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // Flipped before injecting, so every later call is a no-op.
      injected = true;
      ((VideoRecordingComponent) generatedComponent()).injectVideoRecordingResponseActivity(UnsafeCasts.<VideoRecordingResponseActivity>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Reuses the manager that inject() built, or builds it now if injection has not happened.
    initComponentIfNeeded();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null means initComponentIfNeeded never set the holder, so there is nothing to clear.
    if (componentHolder != null) {
      componentHolder.clear();
    }
  }
}
