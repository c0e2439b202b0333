/*
 * Lists the job details screens as serializable singleton objects, each carrying its own fixed
 * route string.
 */
package com.dorvodex.android.features.jobdetail.presentation

import kotlinx.serialization.Serializable

@Serializable
sealed class JobDetailsDestination(val route: String) {

    @Serializable
    data object JobDetails : JobDetailsDestination("job_details")

    @Serializable
    data object AggregatedFeedback : JobDetailsDestination("aggregated_feedback")

}
