package com.dorvodex.android.presentation.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer Function Wrapper to ensure each observer calling observe will be unique and avoid duplicates
 */
internal class ObserverFunctionWrapper<T: Any>(private val function: (T) -> Unit): Observer<T>, FunctionAdapter {
  override fun getFunctionDelegate(): kotlin.Function<*> {
    return function
  }

  override fun onChanged(t: T) {
    function(t)
  }

  /**
   * Equality uses only the wrapped function, so two wrappers around the same function reference
   * count as the same observer.
   */
  override fun equals(other: Any?): Boolean {
    return (other is Observer<*> &&
        other is FunctionAdapter &&
        functionDelegate == other.functionDelegate)
  }
  override fun hashCode(): Int {
    // The hash comes from the same function delegate as equals, so the two stay consistent.
    return functionDelegate.hashCode()
  }
}
