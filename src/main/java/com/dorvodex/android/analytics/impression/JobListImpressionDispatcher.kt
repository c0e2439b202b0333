package com.dorvodex.android.analytics.impression

/**
 * Takes the job cards a list showed: the time they were seen, the cards and how many the list
 * holds.
 */
interface JobListImpressionDispatcher {
    fun dispatchImpressions(listLength: Long, attributes: List<*>, filteredJobsLength: Int)
}
