package com.dorvodex.android.ng.domain

/**
 * How far the user went with a job, from a job never shown to an application sent.
 */
enum class UserEngagementState {
    Unknown,
    New,
    Seen,
    Opened,
    StartedApplication,
    Applied,
}
