package com.dorvodex.android.features.profileapply.data.model

/** Applies to a job with the signed-in user's profile. */
data class ProfileApplyRequest(
    val jobID: String,
    val searchID: String,
    val sourcePage: String,
    val sourceScreen: String,
)

/** Tells the API that an application with the profile has started. */
data class ProfileApplyStartRequest(
    val jobId: String,
    val searchId: String,
    val sourcePage: String,
    val sourceScreen: String,
)
