package com.dorvodex.android.analytics

import Jc.SolConfig
import Jc.SolSdk
import Lc.SolEvent
import app.session.AppPreferences
import W7.NetworkConfig
import android.content.Context
import dc.UserIdFactory

class SolTracker(
    private val appPreferences: AppPreferences,
    private val context: Context,
    private val logger: AnalyticsLogger,
    private val networkConfig: NetworkConfig,
) {

    private companion object {
        const val SOL_TAG = "SOL"
    }

    /**
     * The partner id, user id and version are read from preferences once, here. Later user id
     * changes have to go through updateUserId.
     */
    fun init() {
        val config = SolConfig(
            context,
            baseUrl = networkConfig.c(),
            partnerId = SolUtil.buildPartnerId(appPreferences.partnerSource()),
            userId = appPreferences.getUserInfo().userId,
            applicationVersionName = appPreferences.appVersion(),
        )
        SolSdk.init(config)

    }

    fun trackEvent(event: SolEvent) {
        // The params are passed as a lambda, so they are built only if the logger calls it.
        logger.trackEvent(SOL_TAG, event.type.name) { event.params() }
        SolSdk.track(event)
    }

    /**
     * A null id clears the SDK's user id, so the previous user is not kept.
     */
    fun updateUserId(userId: String?) {
        if (userId != null) {
            SolSdk.setUserId(UserIdFactory.create(userId))
        } else {
            SolSdk.clearUserId()
        }
    }
}
