/*
 * Wraps the applied-job cards, the search inputs and the source page into the Jobs view state
 * unchanged; isNpsHandled is false unless a caller passes it.
 */
package mapper

import app.jobs.AppliedJobCardState
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import viewstate.RelatedJobsViewState

class RelatedJobsViewStateMapper @Inject constructor() {
    fun map(
        jobList: List<AppliedJobCardState>,
        searchInputs: SearchInputs,
        source: SourcePage,
        isNpsHandled: Boolean = false,
    ): RelatedJobsViewState = RelatedJobsViewState.Jobs(jobList, searchInputs, source, isNpsHandled)
}
