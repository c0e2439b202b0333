package com.dorvodex.android.analytics.behaviour

/**
 * Something reported to analytics as a string value.
 */
interface HasValue {
    /**
     * The exact string that is sent; changing it changes what analytics records.
     */
    val value: String
}
