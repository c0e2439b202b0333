/*
 * Drives a list of job cards: bind stores the jobs, their search params, tracking params, source
 * page and screen, then starts collectors in the caller's scope that resync jobs when user params
 * change, run a deferred action when a user id appears, and show feedback messages one at a time.
 * Card callbacks look jobs up by id and use that index into the parallel searchParams and
 * jobTrackingParams lists. Save and apply go through runWithAuth, which either runs the work at
 * once or stores it and emits a RequestAuth event. Every change to jobs is followed by
 * updateJobsState, which rebuilds the card states through the mapper into jobItemsFlow. bind must
 * run before any callback, since the scope and lists are lateinit.
 */
package app.jobs.list

import androidx.compose.runtime.mutableStateOf
import app.analytics.AnalyticsHandler
import application.SubmitApplicationUseCase
import app.features.FeatureFlag
import app.features.FeatureManager
import emptystate.EmptyStateConfig
import fetch.FetchResult
import app.jobs.AppliedJobCardState
import app.jobs.JobLinkCopier
import app.jobs.UserRepository
import app.mapping.MapperFactory
import app.profile.ProfileLoader
import app.profile.ProfileValidator
import com.dorvodex.android.features.myprofile.domain.model.Profile
import app.profileapply.ProfileApplyAnalyticsHandler
import savedjobs.UpdateJobSaved
import app.sync.SyncJobs
import store.UserParamStore
import auth.RequestAuthInterimEvent
import com.dorvodex.android.R
import com.dorvodex.android.analytics.impression.JobListImpressionDispatcher
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import javax.inject.Inject

/**
 * Passes itself to the mapper as the events object, so the card states built there call back into
 * the JobCardCallbacks overrides below.
 */
class JobListViewModel2 @Inject constructor(
    private val analyticsHandler: AnalyticsHandler,
    private val updateJobSaved: UpdateJobSaved,
    private val syncJobs: SyncJobs,
    private val getProfile: ProfileLoader,
    private val isProfileCompleteUseCase: ProfileValidator,
    private val submitApplication: SubmitApplicationUseCase,
    private val userParamStore: UserParamStore,
    private val userRepository: UserRepository,
    private val featureManager: FeatureManager,
    private val mapperFactory: MapperFactory,
    private val profileApplyAnalyticsHandler: ProfileApplyAnalyticsHandler,
    private val copyExternalUrlToClipboardUseCase: JobLinkCopier
) : JobListImpressionDispatcher, JobCardCallbacks {
    /**
     * Holds at most one deferred block; a second tap while logged out replaces the first.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * With a spare buffer slot and DROP_OLDEST, tryEmit never fails: a lagging collector loses the
     * older event, and with no collector at all the event is dropped.
     */
    val actions = MutableSharedFlow<JobListEvents>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Current card states; the mapper's withApplyLoading calls build on this, so loading changes
     * keep the latest cards.
     */
    val jobItems: List<AppliedJobCardState>
        get() = jobItemsMutable.value
    private lateinit var viewModelScope: CoroutineScope
    /**
     * A rendezvous channel, so send suspends until the collector started in bind takes the value;
     * that is why the feedback senders each launch a coroutine.
     */
    private val eventFlow = Channel<EmptyStateConfig>()

    private val jobItemsMutable = MutableStateFlow(emptyList<AppliedJobCardState>())
    val jobItemsFlow: StateFlow<List<AppliedJobCardState>> = jobItemsMutable.asStateFlow()

    /**
     * Entries may be null and are read with getOrNull, so a missing entry yields null tracking
     * params.
     */
    private lateinit var jobTrackingParams: List<JobTrackingParams?>
    /**
     * runBlocking blocks the constructing thread until the flag is read; the flag is then fixed
     * for the life of this object.
     */
    private val mapper = mapperFactory.create(isOneClickApply = runBlocking { featureManager.isEnabled(FeatureFlag.ONE_CLICK_APPLY) })

    /**
     * Each call launches another set of the three collectors in the given scope, so bind is meant
     * to run once per scope.
     */
    fun bind(
        viewModelScope: CoroutineScope,
        jobItems: List<JobListItem>,
        sourcePage: SourcePage,
        screen: Screen
    ) {
        this.viewModelScope = viewModelScope

        viewModelScope.launch {
            userParamStore.userParams.collect {
                // Each userParams emission passes the current jobs to sync and re-maps the cards
                // from its result.
                jobs = syncJobs.sync(jobs)
                updateJobsState()
            }
        }

        viewModelScope.launch {
            // Non-null and distinct, so the pending action runs when a user id first appears or
            // changes, not on a repeated emission of the same id.
            userRepository.observeUserId().filterNotNull().distinctUntilChanged().collect {
                pendingActionRun()
            }
        }

        viewModelScope.launch {
            eventFlow.receiveAsFlow().collectLatest {
                // Clears the current feedback before showing the next one
                setFeedback(null)

                // collectLatest cancels this delay if a newer config arrives, so only the newest
                // is shown; passing through null makes an equal config a fresh state, since
                // mutableStateOf ignores a write equal to its current value.
                delay(50)
                setFeedback(it)
            }
        }

        // All three lists come from the same items in the same order, so index i refers to the
        // same job in each; the lookups below depend on this.
        this.jobs = jobItems.map { it.job }
        this.searchParams = jobItems.map { it.searchParams }

        this.sourcePage = sourcePage
        this.screen = screen
        this.jobTrackingParams = jobItems.map { it.trackingParams }

        updateJobsState()
    }

    /**
     * Public and writable; a write from outside does not call updateJobsState, so the cards are
     * not rebuilt until the next change here.
     */
    var jobs: List<Job> = emptyList()
    private lateinit var searchParams: List<SearchParams>
    private lateinit var sourcePage: SourcePage
    private lateinit var screen: Screen
    private val feedbackState = mutableStateOf<EmptyStateConfig?>(null)
    val feedback: EmptyStateConfig?
        get() = feedbackState.value

    private fun updateJobsState(){
        jobItemsMutable.value = mapper.mapJobsToState(
            jobItems = jobItems,
            jobs = jobs,
            events = this
        )
    }

    private fun setFeedback(config: EmptyStateConfig?) {
        this.feedbackState.value = config
    }

    /**
     * An unknown id gives -1, which takeIf turns into no action. Example: a job with isSaved
     * false, user logged in: the card flips to saved at once, then update is sent with true; a
     * ContentInput keeps true, an ErrorInput reverts to false.
     */
    private fun toggleSaveJobById(jobId: String) {
        jobs.indexOfFirst { jobId == it.id }.takeIf { it >= 0 }?.let { index ->
            val job = jobs[index]
            val jobTrackingParam = jobTrackingParams.getOrNull(index)
            // Indexed directly, so searchParams must have an entry for every job index.
            val searchParams = this.searchParams[index]
            val newSavedState = !job.userParam.isSaved

            if(userRepository.isLoggedIn()) {
                updateSaveState(jobId, newSavedState)
            } else {
                // Logged out, the attempt is tracked with false and the card is not flipped until
                // the deferred save succeeds.
                analyticsHandler.trackSaveJob(jobs[index], false, screen)
            }

            // Index, params and newSavedState are captured now, so a save deferred until login
            // still uses the values from the tap.
            runWithAuth(RequestAuthInterimEvent.AuthReason.SaveJob) {
                launchSaveJob(jobId, searchParams, jobTrackingParam, newSavedState, index)
            }
        }
    }

    private fun launchSaveJob(
        jobId: String,
        searchParam: SearchParams,
        jobTrackingParam: JobTrackingParams?,
        saved: Boolean,
        index: Int
    ) {
        // Only content and error results change state; any other result, such as loading, is
        // ignored.
        viewModelScope.launch {
            updateJobSaved.update(
                jobId,
                searchParam.siteId,
                jobTrackingParam?.searchId,
                saved
            ).collect { result ->
                when (result) {
                    is FetchResult.ContentInput -> {
                        // Reads the job by id, as jobs may have been replaced since the tap
                        jobs.find { it.id == jobId }?.let { analyticsHandler.trackSaveJob(it, true, screen) }
                        updateSaveState(
                            jobId = jobId,
                            savedState = saved,
                            )
                    }
                    is FetchResult.ErrorInput -> {
                        // Reverts to the value the job had before the toggle.
                        updateSaveState(
                            jobId = jobId,
                            savedState = !saved
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    private fun updateSaveState(
        jobId: String,
        savedState: Boolean
    ) {
        // Only the job with the matching id is copied with the new flag; if none matches, jobs
        // keeps its content but cards are still re-mapped.
        jobs = jobs.map { job ->
            if(jobId == job.id) job.copy(
                userParam = job.userParam.copy(isSaved =  savedState)
            ) else job
        }
        updateJobsState()
    }

    private fun launchApplyJob(jobId: String, logAnalytics: Boolean) {
        viewModelScope.launch {
            // Every emission replaces the cards with this job's loading flag set or cleared, and
            // every ContentInput runs processApplyResult again, so a profile flow that emits twice
            // can submit twice.
            getProfile.observeProfile().collect { result ->
                jobItemsMutable.value = when (result) {
                    is FetchResult.ErrorInput -> {
                        showApplyError()
                        mapper.withApplyLoading(jobItems, jobId, false)
                    }
                    is FetchResult.Loading -> mapper.withApplyLoading(jobItems, jobId, true)
                    is FetchResult.ContentInput -> {
                        processApplyResult(result.data, jobId, logAnalytics)
                        mapper.withApplyLoading(jobItems, jobId, false)
                    }
                }
            }
        }
    }

    private fun processApplyResult(
        profile: Profile?,
        jobId: String,
        logAnalytics: Boolean
    ) {
        // jobId must be in jobs: an index of -1 makes searchParams[index] throw.
        val index = jobs.indexOfFirst { jobId == it.id }
        val jobTrackingParam = jobTrackingParams.getOrNull(index)
        val searchParams = searchParams[index]
        val job = jobs[index]

        when {
            profile == null -> {
                if (logAnalytics) {
                    profileApplyAnalyticsHandler.trackNoProfile(screen)
                    profileApplyAnalyticsHandler.trackProfileCreationStarted(screen, sourcePage)
                }
                // Apply problems about the profile go out as a ShowApplyError action, not through
                // the feedback channel.
                actions.tryEmit(JobListEvents.ShowApplyError(job.id))
            }
            !isProfileCompleteUseCase.isValid(profile) -> {
                if (logAnalytics) {
                    profileApplyAnalyticsHandler.trackProfileIncomplete(screen)
                }
                actions.tryEmit(JobListEvents.ShowApplyError(job.id))
            }
            else -> {
                if (logAnalytics) {
                    profileApplyAnalyticsHandler.trackProfileComplete(screen)
                }

                val jobContent = job.content
                // An empty site id in the search params falls back to the user's site id; the
                // submit call below uses the same fallback.
                val siteId = searchParams.siteId
                    .ifEmpty { userRepository.getSiteId() }

                analyticsHandler.trackApplySubmitted(
                    job.id,
                    siteId,
                    jobContent.title,
                    jobContent.employer,
                    jobContent.isQuickApply,
                    screen,
                    sourcePage
                )

                // Runs after launchApplyJob has already cleared the loading flag, so the submit
                // flow's Loading sets it again and its result clears it.
                viewModelScope.launch {
                    submitApplication.submit(
                        job.id,
                        searchParams.siteId.ifEmpty { userRepository.getSiteId() },
                        sourcePage,
                        screen
                    ).collect { result ->
                        when (result) {
                            is FetchResult.ErrorInput -> {
                                showApplyError()
                                jobItemsMutable.value = mapper.withApplyLoading(jobItems, jobId, false)
                            }
                            is FetchResult.Loading -> {
                                jobItemsMutable.value = mapper.withApplyLoading(jobItems, jobId, true)
                            }
                            is FetchResult.ContentInput -> {
                                analyticsHandler.trackApplySuccess(job.id, jobTrackingParam)
                                showApplySuccessFeedback()
                                jobItemsMutable.value = mapper.withApplyLoading(jobItems, jobId, false)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showApplyError() {
        // Launched because send on the rendezvous channel suspends until the feedback collector
        // receives it.
        viewModelScope.launch {
            eventFlow.send(
                EmptyStateConfig(
                    messageResId = R.string.feedback_title_apply_not_possible,
                    kind = EmptyStateConfig.EmptyStateKind.Error
                )
            )
        }
    }

    /**
     * logAnalytics defaults to true; passing false skips only the profile-state tracking in
     * processApplyResult.
     */
    fun applyForJob(jobId: String, logAnalytics: Boolean = true) {
        runWithAuth(RequestAuthInterimEvent.AuthReason.ApplyForJob) {
            launchApplyJob(jobId, logAnalytics)
        }
    }

    private fun runWithAuth(reason: RequestAuthInterimEvent.AuthReason, block: () -> Unit) {
        // A stored block runs later through pendingActionRun once the user-id collector sees a
        // logged-in user.
        if (userRepository.isLoggedIn()) block() else {
            pendingAction = block
            actions.tryEmit(JobListEvents.RequestAuth(reason))
        }
    }

    private fun showApplySuccessFeedback() {
        viewModelScope.launch {
            eventFlow.send(
                EmptyStateConfig(
                    messageResId = R.string.feedback_title_applied_successfully,
                    kind = EmptyStateConfig.EmptyStateKind.Success
                )
            )
        }
    }

    override fun dispatchImpressions(
        listLength: Long,
        attributes: List<*>,
        filteredJobsLength: Int
    ) {
        // Sends the whole jobs and tracking params lists, not only the visible cards.
        analyticsHandler.trackImpressions(sourcePage, jobs, jobTrackingParams, listLength, attributes, filteredJobsLength)
    }

    override fun onCopyLinkClick(job: Job) {
        viewModelScope.launch {
            copyExternalUrlToClipboardUseCase.copyJobLink(job)
        }
    }

    /**
     * The click is tracked before the auth check, so it counts even when the apply itself is
     * deferred; an unknown id makes jobs[-1] throw.
     */
    override fun onApplyClicked(jobId: String) {
        val index = jobs.indexOfFirst { jobId == it.id }
        val jobTrackingParam = jobTrackingParams.getOrNull(index)

        analyticsHandler.trackApplyClick(jobs[index], jobTrackingParam, screen)

        applyForJob(jobId)
    }

    override fun onJobTapped(jobId: String) {
        val index = jobs.indexOfFirst { jobId == it.id }
        val jobTrackingParam = jobTrackingParams.getOrNull(index)
        val url = jobs[index].content.externalUrl
        val searchParams = searchParams[index]
        val job = jobs[index]

        analyticsHandler.trackJobClick(
            job,
            jobTrackingParam,
            sourcePage,
            screen)
        val inputs = SearchInputs(
            searchParams,
            SearchContext(sourcePage)
        )

        // The external url, site id and quick-apply flag all come from the same index, so the
        // event describes the tapped job.
        actions.tryEmit(
            JobListEvents.OpenJob(
                jobId,
                url,
                searchParams.siteId,
                jobs[index].content.isQuickApply,
                inputs,
                jobTrackingParam
            )
        )
    }

    override fun onToggleSave(jobId: String) {
        // Launched in the bound scope, so bind must have run before a save can be toggled.
        viewModelScope.launch {
            toggleSaveJobById(jobId)
        }
    }

    fun pendingActionRun() {
        val action = pendingAction
        // Cleared before invoking, so the action runs at most once and a block that defers itself
        // again through runWithAuth is kept rather than wiped.
        pendingAction = null
        action?.invoke()
    }

}
