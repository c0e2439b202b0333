package com.dorvodex.android.analytics

import java.util.UUID

/**
 * One run of the app as analytics sees it; every event of the run carries its id.
 */
class AnalyticsSession private constructor(val id: String) {
    companion object {
        /**
         * Made once per process, so every event until the process ends shares this id.
         */
        val current = AnalyticsSession(UUID.randomUUID().toString())
    }
}
