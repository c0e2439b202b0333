package com.dorvodex.android.features.versioncheck.domain

/** What the API says of this app version: whether it may still be used, and the oldest that may. */
data class ApiConfig(
    val isVersionSupported: Boolean,
    val minimumVersion: String?,
)
