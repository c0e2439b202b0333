package com.dorvodex.android.ng.domain

/**
 * Where an application stands with the employer.
 */
enum class ApplicationStatus {
    Unknown,
    Submitted,
    Reviewed,
    Contacted,
    Shortlisted,
    ScheduledInterview,
    JobOffered,
    Successful,
    Unsuccessful,
    Closed,
}
