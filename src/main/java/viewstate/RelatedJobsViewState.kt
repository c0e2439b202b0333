package viewstate

import app.jobs.AppliedJobCardState
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.SourcePage

/**
 * What the screen shows once an application was sent: the survey, then the jobs like the one
 * applied for.
 */
sealed class RelatedJobsViewState {
    /**
     * Before anything is known; the survey steps, when shown, come before Jobs.
     */
    data object Loading : RelatedJobsViewState()

    /** How likely is the user to recommend applying here, 0 to 10. */
    data object NpsSurvey : RelatedJobsViewState()

    /** What made the user give their score. */
    data object Feedback : RelatedJobsViewState()

    /** The jobs, found with [searchInputs] from [source]; [isNpsHandled] thanks for the answer. */
    data class Jobs(
        val jobs: List<AppliedJobCardState>,
        val searchInputs: SearchInputs,
        val source: SourcePage,
        val isNpsHandled: Boolean,
    ) : RelatedJobsViewState()
}
