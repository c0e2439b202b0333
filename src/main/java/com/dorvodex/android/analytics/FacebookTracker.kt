package com.dorvodex.android.analytics

import android.content.Context

/**
 * The app's link to Facebook's app-event reporting, which the Facebook SDK does once the user's
 * consent is recorded through [initializer].
 */
class FacebookTracker(
    private val logger: AnalyticsLogger,
    private val initializer: FacebookAnalyticsInitializer,
    private val context: Context,
)
