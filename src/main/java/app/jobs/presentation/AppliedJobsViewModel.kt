/*
 * Builds the applied-jobs screen state and one-shot navigation actions. observeUserId starts a
 * chain that reads the video-screening flag, follows the user id and, for each id, collects the
 * applied-jobs fetch. Each content result resets the list to an optional banner, filter chips and
 * job rows; the chain then watches user params and restarts itself when a job becomes applied that
 * the list lacks. The mapper merges hasUserId, items, loadingState and refreshing into uiState,
 * while jobs keeps the last fetched list that chip and card callbacks read. Card and chip taps
 * emit actions to the events flow.
 */
package app.jobs.presentation

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.features.FeatureFlag
import app.features.FeatureManager
import app.jobs.UserRepository
import app.jobs.analytics.JobDetailTracker
import app.jobs.mapper.JobMapper
import app.myjobs.screen.AppliedFiltersViewState
import app.myjobs.screen.AppliedVideoScreeningCardData
import app.myjobs.screen.VideoRecordData
import app.myjobs.model.JobsUiState as ViewState
import app.myjobs.model.ListItem
import fetch.FetchResult
import videoscreening.ApplicationStage
import store.UserParamStore
import job.UserParam
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.UserEngagementState
import java.time.Instant
import java.time.temporal.ChronoUnit
import jobs.GetAppliedJobsUseCase
import jobs.JobsTab
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

class AppliedJobsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val mapper: JobMapper,
    private val getAppliedJobs: GetAppliedJobsUseCase,
    private val analyticsHandler: JobDetailTracker,
    private val userParamStore: UserParamStore,
    private val featureManager: FeatureManager,
) : ViewModel() {
    private val hasUserId = MutableStateFlow(false)
    private val loadingState = MutableStateFlow(true)
    private val items = MutableStateFlow<List<ListItem>>(emptyList())
    private val refreshing = MutableStateFlow(false)
    /**
     * Last fetched list. Chip callbacks and openJob read it at tap time, so they act on the latest
     * content, not on the list the item was built from.
     */
    private var jobs = emptyList<Job>()
    /**
     * Set once per start of observeUserId. It gates chips and rows in applyFilter and the record
     * button in showJobs.
     */
    private var isVideoScreeningEnabled = false

    /**
     * Eagerly starts collecting at construction, so getUiState exposes mapper.initialState() only
     * until the four StateFlows are first combined; after that, any change to one of them yields a
     * new mapped state.
     */
    private val uiState: StateFlow<ViewState> =
        combine(hasUserId, items, loadingState, refreshing, mapper::map).stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mapper.initialState(),
        )

    /**
     * Runs under collectLatest, so a new user id cancels this call together with its fetch and any
     * param observation below it.
     */
    private suspend fun onUserIdUpdated(userId: String?) {
        // With no user id only the flag is cleared. Existing items stay; the previous id's fetch
        // and param observation were cancelled, and none starts.
        if (userId == null) {
            hasUserId.value = false
            return
        }
        hasUserId.value = true
        getAppliedJobs
            .invoke()
            .collect { result ->
                when (result) {
                    is FetchResult.Loading -> {
                        loadingState.value = true
                    }
                    is FetchResult.ErrorInput -> {
                        // An error only ends loading; items and jobs keep the last content.
                        loadingState.value = false
                    }
                    is FetchResult.ContentInput -> {
                        val resultJobs = result.data ?: emptyList()
                        // A job that needs action, is not in Submitted or VideoReady, and was
                        // applied 30 hours ago shows the banner. The same job applied 10 hours
                        // ago, or with no appliedAt, does not.
                        val hasAppliedJobInActionRequired =
                            resultJobs.any { job ->
                                job.content.isActionRequired &&
                                    job.isNotSubmitted() &&
                                    job.userParam.appliedAt?.isOlderThan24Hours() == true
                            }
                        // The banner is written before the filter runs, so the chips and job rows
                        // are appended after it. If the condition is false, the list starts empty,
                        // so a banner shown before goes.
                        items.value =
                            if (hasAppliedJobInActionRequired) listOf(ListItem.BannerItem(R.string.myjobs_video_banner)) else emptyList()
                        jobs = resultJobs
                        // Each new content resets the selection to all jobs.
                        applyAllFilter(resultJobs)
                        loadingState.value = false
                        // This is only reached after content arrives. Because collect suspends,
                        // the fetch collection waits here until the chain is restarted or the user
                        // id changes.
                        observeUserParams()
                    }
                }
            }
    }

    // Reloads the list once a job becomes applied that is not shown yet.
    private suspend fun observeUserParams() {
        userParamStore
            .userParams
            .filter { param -> matchesAppliedState(param, jobs) }
            .collect {
                // observeUserId cancels refreshJob, which is the coroutine running this collect.
                // It then launches a new chain that re-reads the flag, re-follows the user id and
                // fetches again, so the newly applied job appears.
                observeUserId()
            }
    }

    /**
     * When the flag is off, this changes nothing, and items stays as the caller left it.
     */
    private fun applyFilter(
        shownJobs: List<Job>,
        filter: JobFilter,
    ) {
        val currentItems = items.value.toMutableList()
        // Section headers are dropped. Existing chips are replaced at their index, keeping their
        // place after the banner; missing chips are appended.
        currentItems.removeAll { isSectionHeader(it) }
        val chipsIndex = currentItems.indexOfFirst { it is ListItem.FilterChipsItem }
        val chipsItem = buildFilterChips(shownJobs, filter)
        if (isVideoScreeningEnabled) {
            if (chipsIndex != -1) {
                currentItems[chipsIndex] = chipsItem
            } else {
                currentItems.add(chipsItem)
            }
            items.value = currentItems
            when (filter) {
                JobFilter.AllJobs -> {
                    showJobs(shownJobs = shownJobs)
                }

                JobFilter.PendingAction -> {
                    showJobs(shownJobs = shownJobs.filter { it.isNotSubmitted() && it.content.isActionRequired })
                }

                JobFilter.ResponseSubmitted -> {
                    showJobs(shownJobs = shownJobs.filter { !it.isNotSubmitted() && it.content.isActionRequired })
                }
            }
        }
    }

    /**
     * All carries no count. Given A (needs action, not started), B (needs action, Submitted) and C
     * (no action), Pending counts 1, Submitted counts 1, and All lists all three.
     */
    private fun buildFilterChips(
        shownJobs: List<Job>,
        filter: JobFilter,
    ): ListItem.FilterChipsItem {
        // The selection is given as the chosen filter's title resource id.
        val selected = filter.getFilterTitleRes()
        val filters =
            listOf(
                AppliedFiltersViewState.Filter(
                    title = JobFilter.AllJobs.getFilterTitleRes(),
                    count = 0,
                    showCount = false,
                    onSelectFilter = { showAllJobs() },
                ),
                AppliedFiltersViewState.Filter(
                    title = JobFilter.PendingAction.getFilterTitleRes(),
                    count = shownJobs.count { it.content.isActionRequired && it.isNotSubmitted() },
                    showCount = true,
                    onSelectFilter = { showPendingActionJobs() },
                ),
                AppliedFiltersViewState.Filter(
                    title = JobFilter.ResponseSubmitted.getFilterTitleRes(),
                    count = shownJobs.count { it.content.isActionRequired && !it.isNotSubmitted() },
                    showCount = true,
                    onSelectFilter = { showResponseSubmittedJobs() },
                ),
            )
        return ListItem.FilterChipsItem(
            filterData = AppliedFiltersViewState(currentSelection = selected, allFilters = filters),
        )
    }

    /**
     * Replaces every job row with one per given job, appended after the remaining items so banner
     * and chips stay above them. It re-reads items.value so the chips applyFilter just wrote are
     * kept.
     */
    private fun showJobs(shownJobs: List<Job>) {
        val currentItems = items.value.toMutableList()
        currentItems.removeAll { isJobItem(it) }

        shownJobs.forEach { job ->
            val jobVideoRecordData =
                VideoRecordData(
                    isRecordVideoEnabled =
                        job.content.isActionRequired && isVideoScreeningEnabled &&
                            job.userParam.appliedAt?.isOlderThan24Hours() == true,
                    status =
                        when (job.userParam.stage) {
                            // Both stages count as submitted; any other stage shows as not
                            // started.
                            ApplicationStage.Submitted,
                            ApplicationStage.VideoReady,
                            -> VideoRecordData.VideoRecordStatus.SUBMITTED

                            else -> VideoRecordData.VideoRecordStatus.NOT_STARTED
                        },
                )
            val itemViewState =
                AppliedVideoScreeningCardData(
                    title = job.content.title,
                    employer = job.content.employer,
                    location = job.content.location,
                    status = job.userParam.applicationStatus,
                    statusUpdateTime = job.userParam.statusUpdateTime,
                    videoRecordData = jobVideoRecordData,
                    onLoadJobDetail = {
                        openJob(jobId = job.content.id)
                    },
                    onClickVideoRecord = {
                        emitActionEvent(
                            jobId = job.content.id,
                            jobTitle = job.content.title,
                            companyName = job.content.employer,
                        )
                    },
                )
            val item =
                ListItem.JobItem(
                    id = job.content.id,
                    viewState = itemViewState,
                )
            currentItems += item
        }
        items.value = currentItems
    }

    /**
     * If the id is not in the current jobs, nothing is tracked or emitted. Tracking happens before
     * the engagement action is sent.
     */
    private fun openJob(jobId: String) {
        jobs.find { it.content.id == jobId }?.let { job ->
            analyticsHandler.trackJobClicked(
                jobId = jobId,
                tab = JobsTab.AppliedJobs,
            )
            emit(
                ApplicationAction.JobEngagementAction(
                    jobId = jobId,
                    title = job.content.displayTitle,
                    siteId = userRepository.getSiteId(),
                    location = job.content.location,
                    isSponsored = job.content.isSponsored,
                    engagementState = job.userParam.engagementState,
                    sourcePage = Screen.AppliedJobs,
                ),
            )
        }
    }

    private fun emitActionEvent(
        jobId: String,
        jobTitle: String,
        companyName: String,
    ) {
        emit(
            ApplicationAction.JobResponseAction(
                jobId = jobId,
                jobTitle = jobTitle,
                companyName = companyName,
            ),
        )
    }

    /**
     * Chip callbacks re-filter the jobs field as it stands when tapped.
     */
    private fun showAllJobs() = applyFilter(shownJobs = jobs, filter = JobFilter.AllJobs)

    private fun showPendingActionJobs() = applyFilter(shownJobs = jobs, JobFilter.PendingAction)

    private fun showResponseSubmittedJobs() =
        applyFilter(shownJobs = jobs, filter = JobFilter.ResponseSubmitted)

    @StringRes
    private fun JobFilter.getFilterTitleRes(): Int =
        when (this) {
            JobFilter.AllJobs -> R.string.myjobs_video_filter_all
            JobFilter.PendingAction -> R.string.myjobs_video_filter_pending
            JobFilter.ResponseSubmitted -> R.string.myjobs_filter_response_submitted
        }

    /**
     * With replay 0, an action emitted while nothing collects is lost. The one-slot buffer with
     * DROP_OLDEST means tryEmit never fails, and a slow collector receives only the newest pending
     * action.
     */
    private val events =
        MutableSharedFlow<ApplicationAction>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    fun getEvents(): MutableSharedFlow<ApplicationAction> = events

    /**
     * Only feeds the mapped state; it starts no fetch.
     */
    fun setRefreshing(isRefreshing: Boolean) {
        refreshing.value = isRefreshing
    }

    fun getUiState(): StateFlow<ViewState> = uiState

    /**
     * Holds the running chain so that a new observeUserId call, including the one from
     * observeUserParams, cancels the old chain first.
     */
    private var refreshJob: kotlinx.coroutines.Job? = null

    private fun isSectionHeader(item: ListItem) = item is ListItem.SectionHeaderItem

    private fun isJobItem(item: ListItem) = item is ListItem.JobItem

    /**
     * No fetch starts until this is called. Each call discards the current chain and begins a new
     * one.
     */
    fun observeUserId() {
        // Cancelling before launching keeps one chain collecting at a time. When called from
        // observeUserParams, this cancels the caller's own coroutine, which stops at its next
        // suspension point.
        refreshJob?.cancel()
        refreshJob =
            viewModelScope.launch {
                isVideoScreeningEnabled = featureManager.isEnabled(FeatureFlag.VIDEO_SCREENING)
                userRepository
                    .observeUserId()
                    .collectLatest(::onUserIdUpdated)
            }
    }

    private fun applyAllFilter(jobs: List<Job>) = applyFilter(shownJobs = jobs, filter = JobFilter.AllJobs)

    /**
     * Any stage other than Submitted or VideoReady counts as not submitted.
     */
    private fun Job.isNotSubmitted(): Boolean = listOf(ApplicationStage.Submitted, ApplicationStage.VideoReady).contains(userParam.stage).not()

    /**
     * Compared with the current clock: applied 25 hours ago gives true, applied 23 hours ago gives
     * false.
     */
    private fun Instant.isOlderThan24Hours(): Boolean = this.isBefore(Instant.now().minus(24, ChronoUnit.HOURS))

    private fun emit(action: ApplicationAction) {
        // The result of tryEmit is ignored; with the buffer settings above it cannot be rejected.
        events.tryEmit(value = action)
    }

    /**
     * A param for job 42 in the Applied state, with 42 absent from jobs, passes and triggers a
     * reload. Once the reload includes 42, later params for 42 are filtered out.
     */
    private fun matchesAppliedState(
        userParam: UserParam,
        jobs: List<Job>,
    ): Boolean = userParam.engagementState == UserEngagementState.Applied && jobs.none { it.userParam.jobId == userParam.jobId }
}
