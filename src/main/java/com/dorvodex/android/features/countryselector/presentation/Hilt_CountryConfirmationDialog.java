/*
 * Gives the country confirmation dialog its Hilt injection. The fragment's context is a wrapper
 * made once from the host context, and the layout inflater is cloned with such a wrapper, so views
 * can reach the fragment's component. The component manager is created lazily, at most once, under
 * a lock, and both generatedComponent and inject go through it. Both onAttach overloads make sure
 * the wrapper exists and then inject, and a flag makes injection happen only once. The default
 * view-model factory is wrapped so view models are built from the same component.
 */
package com.dorvodex.android.features.countryselector.presentation;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import consentdi.ConsentComponent;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * A generated base class to be extended by the fragment using dagger.hilt. The generated class
 * allows a hilt injector to be added to the fragment receiving injection.
 *
 */
public abstract class Hilt_CountryConfirmationDialog extends DialogFragment implements GeneratedComponentManagerHolder {

  /**
   * Made once on first attach or getContext and kept afterwards, so later calls return the same
   * wrapper.
   */
  private ContextWrapper componentContext;

  /**
   * Read from the FragmentGetContextFix flag. When true, getContext keeps returning the kept
   * wrapper even when the fragment has no host context.
   */
  private boolean fallbackContextAllowed;

  /**
   * Volatile so the unlocked first check in componentManager sees a fully set manager from another
   * thread.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before injecting, so a second attach or a second onAttach overload does nothing.
   */
  private boolean injected = false;

  Hilt_CountryConfirmationDialog() {
    super();
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      fallbackContextAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With no host context and no fallback allowed, this returns null, as a detached fragment
    // would.
    if (super.getContext() == null && !fallbackContextAllowed) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    // A wrapper kept from an earlier attach must belong to this same activity; reattaching to
    // another activity fails this check.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureComponentContext();
    // The base Fragment's onAttach(Context) can call this overload itself, so inject may run twice
    // in one attach, and the injected flag absorbs the repeat.
    inject();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  @NonNull
  public LayoutInflater onGetLayoutInflater(@Nullable Bundle bundle) {
    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
    // Views inflated by this inflater see a context that leads back to the fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the lock is taken only while the manager is still null, and the
    // second check stops two threads from each creating one.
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
   * creation as long as the returned manager extends from {@link FragmentComponentManager}.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((ConsentComponent) generatedComponent()).injectCountryConfirmationDialog(UnsafeCasts.<CountryConfirmationDialog>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
