/*
 * Keeps the job cards for a job list screen and handles applying, saving, clicking, impressions
 * and overlay messages for them. updateJobs must run first: it fills three index-aligned lists
 * (jobs, search params, tracking params) from the same items and derives the Compose card state
 * through jobItemMapper. Actions that need a signed-in user go through runOrRequireLogin, which
 * either runs them or stores one pending action and emits RequireAuth; the action is replayed once
 * a non-null user id is observed. One-shot navigation goes out through the events flow, while
 * success and error banners pass through a channel to a single consumer that writes the message
 * state.
 */
package app.jobs.list

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fetch.FetchResult
import application.SubmitApplicationUseCase
import app.sync.SyncJobs
import savedjobs.UpdateJobSaved
import app.features.FeatureFlag
import app.features.FeatureManager
import app.jobs.JobLinkCopier
import app.jobs.UserRepository
import emptystate.EmptyStateConfig
import emptystate.EmptyStateConfig.EmptyStateKind
import store.UserParamStore
import app.profile.ProfileLoader
import app.profile.ProfileValidator
import com.dorvodex.android.R
import com.dorvodex.android.analytics.impression.JobListImpressionDispatcher
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class JobListViewModel(
    private val analyticsHandler: JobAnalyticsHandler,
    private val updateJobSaved: UpdateJobSaved,
    private val syncJobs: SyncJobs,
    private val getProfile: ProfileLoader,
    private val isProfileCompleteUseCase: ProfileValidator,
    private val submitApplication: SubmitApplicationUseCase,
    private val userParamStore: UserParamStore,
    private val userRepository: UserRepository,
    private val featureManager: FeatureManager,
    private val mapperFactory: JobItemMapperFactory,
    private val profileApplyAnalyticsHandler: ProfileApplyAnalyticsHandler,
    private val copyExternalUrlToClipboardUseCase: JobLinkCopier
) : ViewModel(), JobListImpressionDispatcher, JobListInteractions {

    /**
     * runBlocking blocks the constructing thread until the flag is read, and the mapper is built
     * once, so later flag changes don't reach it.
     */
    private val jobItemMapper = mapperFactory.create(
        oneClickApplyFeatureEnabled = runBlocking {
            featureManager.isEnabled(FeatureFlag.ONE_CLICK_APPLY)
        }
    )

    /**
     * Index i here matches index i in searchParams and jobTrackingParams; those two are only set
     * in updateJobs, and updateSavedState's map keeps the order and length of jobs.
     */
    var jobs: List<Job> = emptyList()
    /**
     * These lateinit fields are only assigned in updateJobs, so any handler that reads them before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var jobTrackingParams: List<JobTrackingParams?>
    private lateinit var searchParams: List<SearchParams>
    private lateinit var sourcePage: SourcePage
    private lateinit var screen: Screen

    /**
     * With one extra slot and DROP_OLDEST, tryEmit never suspends and never fails; two events
     * emitted before the collector resumes deliver only the second, and events emitted with no
     * subscriber are lost.
     */
    private val _events = MutableSharedFlow<JobListEvent>(
        extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events get() = _events

    /**
     * Overlay messages: success / error transient states.
     */
    private val _message = mutableStateOf<EmptyStateConfig?>(null)
    val message get() = _message.value

    /** Queues transient messages until they are shown. */
    private val messageChannel = Channel<EmptyStateConfig>()

    /**
     * UI states of the listed jobs.
     * Triggers UI updates by assigning a new list when changes occur.
     */
    private val _jobItems: MutableState<List<AppliedJobCard>> = mutableStateOf(emptyList())
    /**
     * Writing goes through Compose state, so each new list assigned here triggers recomposition of
     * readers.
     */
    var jobItems: List<AppliedJobCard>
        get() = _jobItems.value
        set(value) {
            _jobItems.value = value
        }

    /**
     * Only one deferred action is held; a second unauthenticated request replaces the first.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * When logged in, the action runs synchronously on the caller's thread.
     */
    private fun runOrRequireLogin(reason: AuthReason, action: () -> Unit) {
        if (userRepository.isLoggedIn()) {
            action()
        } else {
            pendingAction = action
            _events.tryEmit(JobListEvent.RequireAuth(reason))
        }
    }

    /**
     * All three lists are mapped from the same jobItems in the same order, which keeps them
     * index-aligned.
     */
    fun updateJobs(
        jobItems: List<JobItem>,
        sourcePage: SourcePage,
        screen: Screen,
    ) {
        jobs = jobItems.map { it.job }
        searchParams = jobItems.map { it.searchParams }
        this.sourcePage = sourcePage
        this.screen = screen
        jobTrackingParams = jobItems.map { it.trackingParams }
        recomputeJobItems()
    }

    /**
     * The field is cleared before invoking, so an action that itself calls runOrRequireLogin can
     * store a new pending action without it being wiped, and the old one cannot run twice.
     */
    fun runPendingAction() {
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    fun trackScreenView() {
        analyticsHandler.trackScreenView()
    }

    /**
     * Forwards position and attributes unchanged, together with the current jobs and tracking
     * params.
     */
    override fun dispatchImpressions(
        position: Long,
        attributes: List<*>,
        totalCount: Int,
    ) {
        analyticsHandler.trackImpressions(
            sourceName = sourcePage,
            jobs = jobs,
            trackingParams = jobTrackingParams,
            position = position,
            attributes = attributes,
            totalCount = totalCount,
        )
    }

    init {
        // Flow of userParam changes
        viewModelScope.launch {
            // Every emission of user params re-syncs the current jobs and rebuilds the cards.
            userParamStore.userParams.collect {
                jobs = syncJobs.sync(jobs)
                recomputeJobItems()
            }
        }

        viewModelScope.launch {
            // filterNotNull plus distinctUntilChanged fires on login and on a switch to a
            // different user id, not on repeats of the same id; with nothing pending it does
            // nothing.
            userRepository.observeUserId().filterNotNull().distinctUntilChanged().collect {
                runPendingAction()
            }
        }

        // Message consumer channel
        viewModelScope.launch {
            // collectLatest cancels the 50 ms wait if a newer message arrives, so the older one is
            // never shown. Clearing to null first matters because mutableStateOf compares values
            // structurally by default: assigning an equal config twice would not trigger
            // recomposition, but null then the config does.
            messageChannel.receiveAsFlow().collectLatest { message ->
                applyMessage(null)
                delay(50)
                applyMessage(message)
            }
        }
    }

    private fun recomputeJobItems() {
        jobItems = jobItemMapper.mapJobsToState(jobItems, jobs, this)
    }

    /**
     * The profile flow is collected in its own coroutine, and each emission is handled; every
     * ContentInput it emits starts another pass through the branches below.
     */
    fun applyForJob(
        jobId: String,
        isAutoApply: Boolean = true,
    ) = runOrRequireLogin(AuthReason.ApplyForJob) {
        viewModelScope.launch {
            getProfile.observeProfile().collect { result ->
                when (result) {
                    is FetchResult.Loading -> {
                        // Set job state to applying
                        jobItems = jobItemMapper.updateJobState(jobItems, jobId, true)
                    }

                    is FetchResult.ErrorInput -> {
                        showErrorMessage()
                        jobItems = jobItemMapper.updateJobState(jobItems, jobId, false)
                    }

                    is FetchResult.ContentInput -> {
                        val profile = result.data

                        // The job, its search params and its tracking params are looked up by the
                        // same index.
                        val jobIndex = jobs.indexOfFirst { it.id == jobId }
                        val trackingParams = jobTrackingParams.getOrNull(jobIndex)
                        val jobSearchParams = searchParams[jobIndex]
                        val job = jobs[jobIndex]

                        // With no profile, the job is opened instead of applied to; prompt
                        // analytics are sent only for auto-apply and always use
                        // Screen.EvleRenMatches rather than the screen field.
                        if (profile == null) {
                            if (isAutoApply) {
                                profileApplyAnalyticsHandler.onPromptShown(screen = Screen.EvleRenMatches)
                                profileApplyAnalyticsHandler.trackPrompt(
                                    screen = Screen.EvleRenMatches,
                                    sourcePage = sourcePage,
                                )
                            }
                            _events.tryEmit(JobListEvent.OpenJob(job.id))
                        } else if (!isProfileCompleteUseCase.isValid(profile)) {
                            if (isAutoApply) {
                                profileApplyAnalyticsHandler.onIncomplete(screen = Screen.EvleRenMatches)
                            }
                            _events.tryEmit(JobListEvent.OpenJob(job.id))
                        } else {
                            if (isAutoApply) {
                                profileApplyAnalyticsHandler.onComplete(screen = Screen.EvleRenMatches)
                            }
                            analyticsHandler.onApplyStart(
                                job.id,
                                jobSearchParams.siteId,
                                job.content.employer,
                                job.content.location,
                                job.content.hasApplyIntent,
                                screen,
                                sourcePage,
                            )
                            // The submission runs in a separate coroutine, so the reset below does
                            // not wait for it; the card's final applying state comes from the
                            // result branches inside.
                            viewModelScope.launch {
                                submitApplication.submit(
                                    job.id,
                                    jobSearchParams.siteId,
                                    sourcePage,
                                    screen,
                                ).collect { applyResult ->
                                    when (applyResult) {
                                        is FetchResult.Loading -> {
                                            jobItems = jobItemMapper.updateJobState(jobItems, jobId, true)
                                        }

                                        is FetchResult.ErrorInput -> {
                                            showErrorMessage()
                                            jobItems = jobItemMapper.updateJobState(jobItems, jobId, false)
                                        }

                                        is FetchResult.ContentInput -> {
                                            // On success: analytics with the captured tracking
                                            // params, a success banner, then the applying flag is
                                            // cleared.
                                            analyticsHandler.onApplySuccess(job.id, trackingParams)
                                            showSuccessMessage()
                                            jobItems = jobItemMapper.updateJobState(jobItems, jobId, false)
                                        }
                                    }
                                }
                            }
                        }

                        // Runs after each of the three profile outcomes, clearing the applying
                        // flag set on Loading.
                        jobItems = jobItemMapper.updateJobState(jobItems, jobId, false)
                    }
                }
            }
        }
    }

    private fun applyMessage(messageConfig: EmptyStateConfig?) {
        _message.value = messageConfig
    }

    private fun showErrorMessage() {
        // Launched because send suspends until the message consumer is ready.
        viewModelScope.launch {
            messageChannel.send(
                EmptyStateConfig(
                    R.string.job_list_error_message,
                    kind = EmptyStateKind.Error,
                ),
            )
        }
    }

    private fun showSuccessMessage() {
        // Same hand-off as showErrorMessage, with a success kind.
        viewModelScope.launch {
            messageChannel.send(
                EmptyStateConfig(
                    R.string.job_list_success_message,
                    kind = EmptyStateKind.Success,
                ),
            )
        }
    }

    /** Sets a job as saved/unsaved (optimistic UI update with rollback on error). */
    fun toggleSaveJob(jobId: String) {
        val jobIndex = jobs.indexOfFirst { it.id == jobId }
        // Ids not in the list are ignored.
        if (jobIndex < 0) return

        val job = jobs[jobIndex]
        val trackingParams = jobTrackingParams.getOrNull(jobIndex)
        val searchParams = searchParams[jobIndex]
        // The toggle target is the opposite of the job's current saved flag; for example,
        // saved=false gives newSavedState=true.
        val newSavedState = !job.userParam.saved
        val isLoggedIn = userRepository.isLoggedIn()

        // Logged in: the card flips at once, before the request. Logged out: the attempt is
        // tracked as not saved and the card is left unchanged until the deferred request succeeds.
        if (isLoggedIn) {
            updateSavedState(jobId, newSavedState)
        } else {
            analyticsHandler.trackSaveResult(
                job = jobs[jobIndex],
                wasSaved = false,
                screen = screen,
            )
        }
        // The captured newSavedState, index and params are the values read now, even if the action
        // only runs after login.
        runOrRequireLogin(AuthReason.SaveJob) {
            saveJobAsync(
                analyticsHandler,
                jobId,
                searchParams,
                trackingParams,
                newSavedState,
                jobIndex,
            )
        }
    }

    /**
     * The analyticsHandler parameter shadows the field of the same name.
     */
    private fun saveJobAsync(
        analyticsHandler: JobAnalyticsHandler,
        jobId: String,
        searchParams: SearchParams,
        trackingParams: JobTrackingParams?,
        newSavedState: Boolean,
        jobIndex: Int,
    ) {
        viewModelScope.launch {
            updateJobSaved.update(
                jobId = jobId,
                siteId = searchParams.siteId,
                searchId = trackingParams?.searchId,
                shouldSave = newSavedState,
            ).collect { result ->
                when (result) {
                    is FetchResult.ContentInput -> {
                        // The job is read again by id at result time, so the analytics
                        // reflect the list as it is when the update returns, even if the list
                        // was replaced meanwhile.
                        jobs.find { it.id == jobId }?.let { job ->
                            analyticsHandler.trackSaveResult(
                                job = job,
                                wasSaved = true,
                                screen = screen,
                            )
                        }
                        // Reapplies the target state; after an optimistic flip this changes
                        // nothing, and on the deferred path it is the first update.
                        updateSavedState(jobId, newSavedState)
                    }

                    is FetchResult.ErrorInput -> updateSavedState(jobId, !newSavedState)

                    else -> Unit
                }
            }
        }
    }

    /**
     * Every job with a matching id is copied with the new flag; an unknown id leaves jobs
     * unchanged but still rebuilds the cards.
     */
    fun updateSavedState(jobId: String, isSaved: Boolean) {
        jobs = jobs.map { job ->
            if (job.id != jobId) job
            else job.copy(userParam = job.userParam.copy(saved = isSaved))
        }
        recomputeJobItems()
    }

    override fun onApplyClicked(jobId: String) {
        val jobIndex = jobs.indexOfFirst { it.id == jobId }
        val trackingParams = jobTrackingParams.getOrNull(jobIndex)

        // The click is tracked before applyForJob checks login, so it is recorded even for
        // logged-out users.
        analyticsHandler.onApplyClicked(jobs[jobIndex], trackingParams, screen)

        // Uses the default isAutoApply = true, so the profile analytics branches in applyForJob
        // fire.
        applyForJob(jobId = jobId)
    }

    override fun onJobClick(jobId: String) {
        val jobIndex = jobs.indexOfFirst { it.id == jobId }
        val trackingParams = jobTrackingParams.getOrNull(jobIndex)

        val searchId = trackingParams?.searchId
        val jobSearchParams = searchParams[jobIndex]

        analyticsHandler.onJobClick(jobs[jobIndex], trackingParams, sourcePage, screen)

        // An empty site id falls back to the user's site id; for example, "" resolves to
        // userRepository.getSiteId().
        val actualSiteId = jobSearchParams.siteId.ifEmpty { userRepository.getSiteId() }

        // A tap on the card emits ApplyToJob carrying the search inputs built from this job's
        // params and the current source page.
        _events.tryEmit(
            JobListEvent.ApplyToJob(
                jobId = jobId,
                searchId = searchId,
                siteId = actualSiteId,
                hasApplyIntent = jobs[jobIndex].content.hasApplyIntent,
                searchInputs = SearchInputs(jobSearchParams, SearchContext(sourcePage)),
                trackingParams = trackingParams,
            ),
        )
    }

    override fun onJobViewed(job: Job) {
        // Each viewed job starts its own copy in viewModelScope.
        viewModelScope.launch {
            copyExternalUrlToClipboardUseCase.copyJobLink(job)
        }
    }

    override fun onSaveClicked(jobId: String) {
        // toggleSaveJob is not suspending; it runs inside viewModelScope here.
        viewModelScope.launch {
            toggleSaveJob(jobId)
        }
    }
}
