/*
 * Sends consent, custom events and page views to the Krux event aggregator, once init has set it
 * up with this object as the segments listener. Each send converts its property map to a Bundle
 * through toBundle, and logs a skip when enabled is false. trackEvent also reports the raw event
 * to AnalyticsLogger, whether or not tracking is enabled. The String-argument trackConsent builds
 * a fixed consent map and hands it to the map overload.
 */
package com.dorvodex.android.analytics

import app.session.AppPreferences
import android.app.Application
import android.os.Bundle
import com.dorvodex.android.analytics.behaviour.SalesforceEvent
import com.krux.androidsdk.aggregator.KruxEventAggregator
import com.krux.androidsdk.aggregator.SegmentsListener
import timber.log.Timber

class SalesforceTracker(
    private val logger: AnalyticsLogger,
    private val appPreferences: AppPreferences,
) : SegmentsListener{
    private companion object {
        const val TAG = "SalesforceTracker"
    }

    val enabled = true

    /**
     * Only String and Int values are accepted. Any other type, such as a Boolean, throws
     * UnsupportedOperationException out of the track call, so callers must stringify other values
     * first.
     */
    private fun toBundle(map: Map<String, Any>): Bundle =
        Bundle().apply {
            map.forEach { (key, value) ->
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    else -> throw UnsupportedOperationException(
                        "Unsupported type ${value.javaClass}: $value"
                    )
                }
            }
        }

    /**
     * The SDK calls this with the user's segments, and they are only logged here.
     */
    override fun getSegments(formattedSegments: String?) {
        Timber.i("Krux formatted segments: $formattedSegments")
    }

    fun init(app: Application) {
        if (enabled) {
            KruxEventAggregator.initialize(app, "vucypwak7", this, false)
        }

    }

    /**
     * A non-blank AAID is sent with dt "aaid". A null, empty or whitespace-only AAID falls back to
     * the stored device id with dt "other". For example, aaid = " " gives ("other", deviceId).
     */
    fun trackConsent(aaid: String?) {
        val (dt, idv) =
            when {
                !aaid.isNullOrBlank() -> {
                    Timber.i("trackConsent with AAID")
                    "aaid" to aaid
                }

                else -> {
                    Timber.i("trackConsent without AAID")
                    "other" to appPreferences.getDeviceId()
                }
            }

        // Every entry here is fixed except dt and idv, and all values are String or Int so
        // toBundle accepts them.
        val consentProperties: Map<String, Any> = mapOf(
            "idt" to "device",
            "cd" to 1,
            "tg" to 1,
            "al" to 1,
            "sh" to 0,
            "re" to 1,
            "dt" to dt,
            "idv" to idv,
        )

        trackConsent(consentProperties)
    }

    fun trackEvent(event: SalesforceEvent.Event) {
        val eventName = event.eventId;
        Timber.i("trackEvent %s %s", eventName, event.properties)
        // The logger gets the unconverted map, so a property type toBundle rejects is still logged
        // before the throw below.
        logger.trackEvent(TAG, eventName, event.properties)
        if (enabled) {
            KruxEventAggregator.fireEvent(eventName, toBundle(event.properties))
        } else {
            Timber.i("Salesforce Tracking disabled, skip")
        }
    }

    fun trackScreenView(event: SalesforceEvent.PageView) {
        val eventName = event.screen;
        val userProperties = event.userProperties
        val properties = event.properties
        Timber.i("trackScreenView %s %s %s", eventName, properties, userProperties)
        if (enabled) {
            KruxEventAggregator.trackPageView(eventName, toBundle(properties), toBundle(userProperties))
        } else {
            Timber.i("Salesforce Tracking disabled, skip")
        }
    }

    fun trackConsent(properties: Map<String, Any>) {
        Timber.i("consentSetRequest %s", properties)
        if (enabled) {
            KruxEventAggregator.consentSetRequest(toBundle(properties))
        } else {
            Timber.i("Salesforce Tracking disabled, skip")
        }
    }
}
