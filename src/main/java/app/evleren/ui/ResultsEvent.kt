/*
 * One-off events from EvleRenViewModel: deliver matched jobs with their source page and screen, or
 * open search with isNewSearch taken from a feature flag.
 */
package app.evleren.ui

import app.jobs.list.JobListItem
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage

sealed class ResultsEvent {
    data class LoadMatchingJobs(
        val sourcePage: SourcePage,
        val screen: Screen,
        val jobListItems: List<JobListItem>,
    ) : ResultsEvent()

    data class Search(val isNewSearch: Boolean) : ResultsEvent()
}
