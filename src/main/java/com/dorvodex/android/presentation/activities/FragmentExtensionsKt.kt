package com.dorvodex.android.presentation.activities

import androidx.fragment.app.FragmentActivity

/**
 * Executes a callback unless the fragment manager is in "saved state" and then returns null instead.
 */
internal fun <T : Any> FragmentActivity.invokeIfStateNotSaved(callback: () -> T?): T? {
  // Once state is saved, fragment transactions would throw, so the callback is skipped and null is
  // returned.
  return if (supportFragmentManager.isStateSaved) null else callback()
}
