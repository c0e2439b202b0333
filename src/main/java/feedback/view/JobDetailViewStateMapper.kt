/*
 * Turns a fetch result for a job detail into the screen's JobDetailViewState. An error becomes a
 * state with content hidden and an error view built by ErrorStateMapper. Loading becomes an
 * initial-loading state. Content becomes flags plus an item list: header, rating and feedback,
 * then, if there are related searches, a title followed by one item per search.
 * withSalarySuggestion later adds a salary suggestion item to a state already built this way,
 * placing it relative to that title.
 */
package feedback.view

import androidx.annotation.StringRes
import text.StringWrapper
import fetch.FetchResult
import state.JobDetailState
import salary.SalarySuggestionViewState
import app.jobs.state.ErrorStateMapper
import app.location.SalaryFormatter
import app.location.formatSalary
import com.dorvodex.android.R
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.ng.domain.JobDetail
import viewstate.JobDetailItem
import viewstate.JobDetailViewState
import job.JobContent
import javax.inject.Inject

class JobDetailViewStateMapper @Inject constructor(
    private val errorViewStateMapper: ErrorStateMapper,
    private val salaryFormatter: SalaryFormatter,
) {

    /**
     * Works on a new mutable list from toMutableList, so the passed-in state's items stay as they
     * were; only items differs in the returned copy.
     */
    fun withSalarySuggestion(
        currentJobDetailViewState: JobDetailViewState,
        salarySuggestionViewState: SalarySuggestionViewState
    ): JobDetailViewState {
        val updatedItems = currentJobDetailViewState.items.toMutableList()
        insertSalarySuggestion(
            updatedItems,
            JobDetailItem.SalarySuggestion(salarySuggestionViewState)
        )
        return currentJobDetailViewState.copy(items = updatedItems)
    }

    fun toViewState(
        input: FetchResult<JobDetailState>,
        refreshAction: () -> Unit,
        dismissAction: () -> Unit,
    ): JobDetailViewState = when (input) {
        is FetchResult.ErrorInput -> errorState(input, refreshAction, dismissAction)

        is FetchResult.Loading -> loadingState()

        is FetchResult.ContentInput -> {
            // The !! throws if a content result carries null data.
            val jobDetail = input.data!!.jobDetail
            val isOpen = !jobDetail.job.content.isExpired
            val isFavorited = jobDetail.job.userParam.isSaved
            val hasSalary = jobDetail.job.content.salary != null
            // Sponsored jobs can never apply. An open job also needs not to have been applied to,
            // but an expired one does not: expired, not sponsored and already applied gives true.
            val canApply =
                if (isOpen) !jobDetail.job.content.isSponsored && !jobDetail.job.userParam.isApplied else !jobDetail.job.content.isSponsored
            val items = buildContentItems(jobDetail.job.content) +
                    buildRelatedSearchItems(jobDetail)
            // An expired job always gets the removed label whatever isApplied is; only open jobs
            // choose between the applied and not-applied labels.
            val statusTextRes = getStatusTextRes(
                isOpen,
                jobDetail.job.userParam.isApplied
            )
            JobDetailViewState(
                isSaved = isFavorited,
                isInAppApply = jobDetail.job.content.isQuickApply,
                isOpen = isOpen,
                hasSalary = hasSalary,
                canApply = canApply,
                showContent = true,
                statusTextRes = statusTextRes,
                items = items
            )
        }
    }

    private fun getStatusTextRes(isOpen: Boolean, isApplied: Boolean): Int =
        if (isOpen) getAppliedLabelRes(isApplied) else R.string.job_removed_label

    @StringRes
    private fun getAppliedLabelRes(isApplied: Boolean): Int {
        return if (isApplied) R.string.job_detail_apply_button_state_applied
        else R.string.job_detail_apply_button_state_not_applied
    }

    private fun buildContentItems(content: JobContent): List<JobDetailItem> {
        val isSponsored = content.isSponsored
        val title = content.title
        val employerName = content.employer
        val locationDescription = content.location
        val adSummary = content.description
        // A null formatted salary becomes an empty string, so the header always gets a non-null
        // value.
        val formattedSalary = formatSalary(content.salary, salaryFormatter, content.countryCode).orEmpty()
        val companyRating = content.rating
        val companyRatingCount = content.ratingCount
        val feedbackSummary = content.feedbackSummary.orEmpty()
        return listOf(
            JobDetailItem.Header(
                isSponsored = isSponsored,
                title = title,
                employerName = employerName,
                locationDescription = locationDescription,
                adSummary = adSummary,
                formattedSalary = formattedSalary,
            ),
            JobDetailItem.Rating(
                rating = companyRating,
                ratingCount = companyRatingCount
            ),
            JobDetailItem.Feedback(
                StringWrapper.wrap(feedbackSummary)
            )
        )
    }

    private fun buildRelatedSearchItems(jobDetail: JobDetail): List<JobDetailItem> {
        val relatedSearches = jobDetail
            .relatedSearches
            .map(JobDetailItem::RelatedSearch)

        // With no related searches the title is left out too, so a later salary suggestion is
        // appended at the end.
        if (relatedSearches.isEmpty())
            return emptyList()

        // The title comes first, then the searches in their source order.
        return listOf(JobDetailItem.RelatedSearchesTitle) + relatedSearches
    }

    // Places the suggestion ahead of the related searches section when that section is present.
    private fun insertSalarySuggestion(
        list: MutableList<JobDetailItem>,
        item: JobDetailItem.SalarySuggestion
    ) {
        // For example, with items Header, Rating, Feedback, RelatedSearchesTitle, RelatedSearch,
        // the title sits at index 3, so the suggestion is inserted at index 3 and the title shifts
        // to 4.
        val relatedSearchesTitle: JobDetailItem = JobDetailItem.RelatedSearchesTitle
        if (list.contains(relatedSearchesTitle))
            list.add(list.indexOf(relatedSearchesTitle), item)
        else
            list.add(item)
    }

    /**
     * The refresh and dismiss actions are handed to the error view; fields not named here keep
     * their JobDetailViewState defaults.
     */
    private fun errorState(
        input: FetchResult.ErrorInput<*>,
        refreshAction: () -> Unit,
        dismissAction: () -> Unit,
    ) = JobDetailViewState(
        errorState = errorViewStateMapper.toErrorState(
            input.error.mapToErrorType(),
            refreshAction,
            dismissAction
        ),
        isInitialLoading = false,
        hasSalary = false,
        showContent = false
    )

    /**
     * Clears any earlier error and marks the initial load.
     */
    private fun loadingState() = JobDetailViewState(
        errorState = null,
        isInitialLoading = true,
        hasSalary = false,
        showContent = false
    )

    companion object
}
