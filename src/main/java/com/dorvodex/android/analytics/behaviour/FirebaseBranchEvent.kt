package com.dorvodex.android.analytics.behaviour

import android.os.Bundle

/**
 * An event for Firebase and Branch: its name and its parameters.
 */
class FirebaseBranchEvent(val name: String) {
    /**
     * Insertion order is kept, so logs and bundles list parameters in the order they were put.
     */
    val params: MutableMap<String, Any> = linkedMapOf()

    /**
     * Null values are left out; the same event is returned so calls can be chained.
     */
    fun put(vararg props: Pair<String, Any?>): FirebaseBranchEvent = apply {
        // A repeated key replaces the earlier value, but a null never removes one.
        props.forEach { (key, value) -> if (value != null) params[key] = value }
    }

    fun toBundle(): Bundle = Bundle().apply {
        params.forEach { (key, value) ->
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
}
