/*
 * Models a Salesforce event as a mutable property map whose keys start with a prefix, "joraApp" by
 * default. Event seeds "<prefix>UserId", and PageView seeds "<prefix>Screen" and keeps a separate
 * userProperties map holding the user id. put adds pairs to the same instance and returns it, so
 * calls can be chained.
 */
package com.dorvodex.android.analytics.behaviour

import app.session.AppPreferences
import com.dorvodex.android.ng.domain.Screen

sealed class SalesforceEvent(
    val prefix: String = "joraApp",
    val properties: MutableMap<String, Any> = mutableMapOf(),
    val userId: String,
) {
    class Event(
        val eventId: String,
        userId: String,
        prefix: String = "joraApp",
    ) : SalesforceEvent(prefix = prefix, userId = userId) {
        init {
            // The map is always empty when construction starts, so this always inserts. For
            // example, prefix "joraApp" with userId "42" gives joraAppUserId=42.
            properties.putIfAbsent("${prefix}UserId", userId)
        }
    }

    class PageView(
        val screen: String,
        prefix: String = "joraApp",
        userId: String,
    ) : SalesforceEvent(prefix = prefix, userId = userId) {
        val userProperties: Map<String, Any> = mapOf("${prefix}UserId" to userId)

        /**
         * The init block runs inside the primary constructor call, so buildProperties runs after
         * the screen key exists and can overwrite it through put. The user id defaults to the
         * device id.
         */
        constructor(
            screen: Screen,
            prefix: String = "joraApp",
            userId: String = AppPreferences.deviceId(),
            buildProperties: SalesforceEvent.() -> Unit
        ) : this(screen = screen.value, prefix = prefix, userId = userId) {
            buildProperties()
        }

        init {
            properties.putIfAbsent("${prefix}Screen", screen)
        }
    }

    fun put(vararg props: Pair<String, Any>): SalesforceEvent = apply {
        properties.putAll(props)
    }
}
