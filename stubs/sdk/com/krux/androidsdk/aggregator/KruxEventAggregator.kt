// Stand-in for the Krux (Salesforce audience) SDK, an analytics back end that no registry here
// serves. It keeps its configuration and the events, page views and consent it is given in memory,
// where a run or a test reads them; with no back end, no segments ever come back.
package com.krux.androidsdk.aggregator

import android.app.Application
import android.os.Bundle

fun interface SegmentsListener {
    fun getSegments(formattedSegments: String?)
}

object KruxEventAggregator {
    var configId: String? = null
        private set
    val events = mutableListOf<Pair<String, Bundle>>()
    val pageViews = mutableListOf<Pair<String, Bundle>>()
    var consent: Bundle? = null
        private set

    fun initialize(application: Application, configId: String, listener: SegmentsListener, debug: Boolean) {
        this.configId = configId
    }

    fun fireEvent(name: String, attributes: Bundle) {
        events.add(name to attributes)
    }

    fun trackPageView(name: String, pageAttributes: Bundle, userAttributes: Bundle) {
        pageViews.add(name to Bundle(pageAttributes).apply { putAll(userAttributes) })
    }

    fun consentSetRequest(consent: Bundle) {
        this.consent = consent
    }
}
