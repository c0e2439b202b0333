/*
 * Base activity that, once created, registers the injected in-app messaging observer on its own
 * lifecycle so the observer receives its lifecycle events.
 */
package com.dorvodex.android.presentation.activities

import messaging.InAppMessagingObserver
import android.os.Bundle
import javax.inject.Inject

abstract class InAppMessagingActivity : BaseActivity() {

  @Inject
  lateinit var inAppMessagingObserver: InAppMessagingObserver

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    lifecycle.addObserver(inAppMessagingObserver)
  }
}
