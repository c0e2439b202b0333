/*
 * Configures the SOL SDK from app preferences and API settings, then forwards events and user-id
 * changes to it. init has to run first. It builds SolConfig with the base URL, partner id, current
 * user id and app version, calls SolSdk.init, and registers this instance as Analytica.solTracker.
 * trackEvent logs through AnalyticsLogger before calling SolSdk.track. updateUserId sets the SDK
 * user id, or clears it when given null.
 */
package com.dorvodex.android.analytics

import sol.SolConfig
import sol.SolSdk
import sol.SolEvent
import app.session.AppPreferences
import app.network.ApiSettings
import android.content.Context
import sol.UserIdFactory

class SolTracker(
    private val appPreferences: AppPreferences,
    private val context: Context,
    private val logger: AnalyticsLogger,
    private val networkConfig: ApiSettings,
) {

    private companion object {
        const val SOL_TAG = "SOL"
    }

    fun init() {
        val config = SolConfig(
            context,
            baseUrl = networkConfig.baseUrl,
            partnerId = SolUtil.buildPartnerId(appPreferences.partnerSource()),
            userId = appPreferences.getUserInfo().userId,
            applicationVersionName = appPreferences.appVersion(),
        )
        SolSdk.init(config)
        Analytica.solTracker = this

    }

    fun trackEvent(event: SolEvent) {
        // The parameters are passed as a lambda rather than as a map built up front.
        logger.trackEvent(SOL_TAG, event.type.name) { event.params() }
        SolSdk.track(event)
    }

    fun updateUserId(userId: String?) {
        if (userId != null) {
            SolSdk.setUserId(UserIdFactory.create(userId))
        } else {
            SolSdk.clearUserId()
        }
    }
}
