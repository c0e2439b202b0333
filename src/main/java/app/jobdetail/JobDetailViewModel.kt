/*
 * Holds the job detail screen's state. On creation it reads the screen arguments from the saved
 * state and fetches the job. Each fetch result is mapped to a view state, and once content arrives
 * it records a job view and fetches a salary suggestion to merge in. User actions such as saving,
 * applying, sharing and linking out become one-shot effects sent through a buffered channel that
 * the screen collects through getEventFlow. Actions that need a signed-in user are parked in
 * pendingAction while an auth request effect is sent, then run when a user id appears or when the
 * screen calls runPendingAction.
 */
package app.jobdetail

import analytics.AnalyticsAttributes
import android.content.Context
import app.jobs.ReportAdUrlBuilder
import analytics.AnalyticsHandler
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.RequestAuthInterimEvent
import com.dorvodex.android.R
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import app.features.FeatureFlag
import app.features.FeatureManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import feedback.view.DeleteJobViewStateMapper
import feedback.view.SaveJobViewStateMapper
import feedback.view.JobDetailViewStateMapper
import fetch.FetchResult
import app.salary.SalarySuggestionFetcher
import salaryui.SalarySuggestionViewMapper
import emptystate.EmptyStateConfig
import state.JobDetailEffect
import state.JobDetailState
import viewstate.JobDetailViewState
import usecases.GetJobDetailUseCase
import usecases.SaveSearchFromJobDetail
import savedjobs.UpdateJobSaved
import app.jobs.UserRepository
import javax.inject.Inject

class JobDetailViewModel @Inject constructor(
    private val jobDetailViewStateMapper: JobDetailViewStateMapper,
    private val deleteJobViewStateMapper: DeleteJobViewStateMapper,
    private val saveJobViewStateMapper: SaveJobViewStateMapper,
    private val getSalarySuggestionUseCase: SalarySuggestionFetcher,
    private val salarySuggestionViewMapper: SalarySuggestionViewMapper,
    private val saveSearchFromJobDetail: SaveSearchFromJobDetail,
    private val updateJobSaved: UpdateJobSaved,
    private val analyticsHandler: AnalyticsHandler,
    private val savedStateHandle: SavedStateHandle,
    private val getJobDetail: GetJobDetailUseCase,
    private val userRepository: UserRepository,
    private val featureManager: FeatureManager,
) : ViewModel() {
    /**
     * Compose state read by getViewState; applyViewState is the only writer, so the screen
     * recomposes on each new view state.
     */
    private val viewStateHolder = mutableStateOf(createInitialViewState())
    /**
     * Mirrors viewStateHolder; applyViewState writes both together.
     */
    private val jobDetailStateFlow = MutableStateFlow(createInitialViewState())
    /**
     * BUFFERED capacity lets sendEvent queue effects while no collector is active; trySend does
     * not suspend, and if the buffer is full the effect is not queued.
     */
    private val eventChannel = Channel<JobDetailEffect>(Channel.BUFFERED)
    /**
     * Null means no snackbar; showSuccessMessage sets a config whose dismiss callback clears it
     * back to null.
     */
    private val snackbarState = mutableStateOf<EmptyStateConfig?>(null)

    /**
     * Set from each fetch result that carries data, after updateJobState copies the boost token
     * into it; it stays null until a load delivers data, so many actions do nothing before then.
     */
    private var jobDetailState: JobDetailState? = null
    /**
     * Copied from the screen arguments at the start of each load, and passed to analytics and to
     * save requests as the search id.
     */
    private var jobTrackingParams: JobTrackingParams? = null
    /**
     * Set by handleLinkout once a linkout URI is opened, and consumed once by
     * runPendingSearchAction.
     */
    private var pendingSearchAction: (() -> Unit)? = null
    /**
     * Action waiting for sign-in, stored by runWithLoginCheck; a newer one replaces an older one.
     */
    private var pendingAction: (() -> Unit)? = null

    init {
        viewModelScope.launch {
            // filterNotNull and distinctUntilChanged make the parked action run when a user id
            // first appears or changes, not on repeated emissions of the same id.
            userRepository.observeUserId().filterNotNull().distinctUntilChanged().collect {
                runPendingAction()
            }
        }
        // Loading starts at construction, so the saved state must already hold the job_description
        // arguments, or jobDetailParams throws.
        loadJobDetails()
    }

    fun trackJobOpen() {
        jobDetailState?.job?.let { jobDetails ->
            analyticsHandler.trackJobOpen(jobDetails)
        }
    }

    fun trackJobShare() {
        jobDetailState?.job?.let { jobDetails ->
            analyticsHandler.trackJobShare(jobDetails)
        }
    }

    /**
     * The field is cleared before invoking, so the action runs at most once, and any new action it
     * parks through runWithLoginCheck is kept.
     */
    fun runPendingAction() {
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    /**
     * Shares the job's title and its link on this site; a job without a link is not shared.
     */
    fun shareJobDetail() {
        val job = jobDetailState?.job ?: return
        val link = job.content.shareableLink ?: return
        trackJobShare()
        sendEvent(JobDetailEffect.ShareJob(job.content.title, link))
    }

    /**
     * Opens the site's form for reporting this ad.
     */
    fun reportJob(context: Context) {
        // The URI is built from the context, the user's country and the job id taken from the
        // screen arguments.
        sendEvent(JobDetailEffect.OpenUri(ReportAdUrlBuilder.buildReportUri(context, userRepository.getCountry(), jobDetailParams.jobId)))
    }

    fun trackJobClick() {
        jobDetailState?.job?.let { jobDetails ->
            analyticsHandler.trackJobClick(jobDetails)
        }
    }

    fun trackApplyClick() {
        jobDetailState?.job?.let { jobDetail ->
            analyticsHandler.trackApply(jobDetail)
        }
    }

    fun trackJobFeedback(positive: Boolean?) {
        jobDetailState?.job?.let { jobDetail ->
            analyticsHandler.trackFeedback(jobDetail, positive)
        }
    }

    fun retryLoadJobDetails() {
        // Same path as the first load, including a fresh screen-tracking call and a new fetch
        // collection.
        loadJobDetails()
    }

    /**
     * Run-once in the same way as runPendingAction, but for the action prepared after a linkout.
     */
    fun runPendingSearchAction() {
        val action = pendingSearchAction
        pendingSearchAction = null
        action?.invoke()
    }

    fun onSearchParamsChanged(searchParams: SearchParams) {
        // The effect carries whether search filters should reopen, read from the
        // SEARCH_COMPOSE_NAVIGATION flag when the coroutine runs.
        viewModelScope.launch {
            sendEvent(
                JobDetailEffect.SearchParamsChanged(
                    searchParams = searchParams,
                    shouldReopenSearchFilters = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION),
                ),
            )
        }
    }

    fun handleLinkout(saveSearch: Boolean) {
        jobDetailState?.let { jobDetailState ->
            val sourcePage = getSourcePageForJob(jobDetailState.job)

            // The linkout is tracked before any search save or navigation, with the source page
            // chosen by getSourcePageForJob.
            analyticsHandler.trackLinkout(
                jobDetail = jobDetailState.job,
                jobTrackingParams = jobTrackingParams,
                sourcePage = sourcePage,
            )
            // A saved search is built from the job and the screen's search params, tagged with the
            // linkout modal source page.
            if (saveSearch) {
                saveSearchFromJobDetail(
                    job = jobDetailState.job,
                    sourcePage = SourcePage.JobDetailLinkoutModal.value,
                    searchParams = jobDetailParams.searchInputs?.searchParams,
                )
            }

            // Without a URI only the tracking and the optional search save happen; no navigation
            // effect is sent and no pending action is set.
            jobDetailState.uri?.let { uri ->
                sendEvent(JobDetailEffect.OpenUri(uri))

                // Prepare the action that runPendingSearchAction runs later
                viewModelScope.launch {
                    val shouldShowFeedbackPrompt =
                        featureManager.isEnabled(FeatureFlag.AGGREGATED_FEEDBACK)

                    // Example: with AGGREGATED_FEEDBACK on, a later runPendingSearchAction sends
                    // FeedbackPrompt; with it off, it sends Dismiss.
                    pendingSearchAction = if (shouldShowFeedbackPrompt) {
                        { sendEvent(JobDetailEffect.FeedbackPrompt) }
                    } else {
                        { sendEvent(JobDetailEffect.Dismiss) }
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // Releases the analytics handler when the view model is cleared.
        analyticsHandler.release()
        super.onCleared()
    }

    fun openExternalLink() {
        // Uses linkoutUri rather than the uri that handleLinkout opens, and sends nothing when it
        // is null.
        jobDetailState?.linkoutUri?.let { uri -> sendEvent(JobDetailEffect.OpenUri(uri)) }
    }

    fun onSaveJobAfterPrompt(saveSearch: Boolean = false) {
        jobDetailState?.let { jobDetailState ->
            analyticsHandler.trackSaveJobPrompt(jobDetailState.job)
            // The prompt is tracked even when the user is signed out; the save waits behind the
            // login check and may run later from pendingAction with the state captured here.
            runWithLoginCheck(RequestAuthInterimEvent.AuthReason.SaveJob) {
                saveJobAfterLinkout(saveSearch, jobDetailState)
            }
        }
    }

    fun searchSimilarJobs() {
        // Tracking and sending read jobDetailState separately; both are skipped when no job is
        // loaded.
        jobDetailState?.job?.let { jobDetail ->
            analyticsHandler.trackSearchSimilarJobs(jobDetail)
        }
        val job = jobDetailState?.job
        if (job != null) {
            sendEvent(JobDetailEffect.SearchSimilarJobs(job.content.title, job.content.location))
        }
    }

    fun showSuccessMessage() {
        // Dismissing the snackbar sets its state back to null through the callback.
        setSnackbarState(
            EmptyStateConfig(
                R.string.job_feedback_thanks,
                kind = EmptyStateConfig.EmptyStateKind.Success,
                dismissCallback = { setSnackbarState(null) },
            ),
        )
    }

    fun onSaveJobClicked() {
        val jobState = jobDetailState ?: return
        val jobDetail = jobState.job ?: return

        // The prompt is tracked only when the job is not yet saved, so only for a save and not for
        // an unsave.
        if (!getViewState().isSaved) {
            analyticsHandler.trackSaveJobPrompt(jobDetail)
        }
        // toggleSaveJob reads isSaved again when it runs, so an action deferred until sign-in
        // toggles from the state at that time.
        runWithLoginCheck(RequestAuthInterimEvent.AuthReason.SaveJob) {
            toggleSaveJob()
        }
    }

    fun onApplyClicked() {
        jobDetailState?.let { jobDetailState ->
            if (getViewState().isInAppApply) {
                trackAndApplyForJob(jobDetailState)
            } else {
                applyForJob(jobDetailState)
            }
        }
    }

    private fun unsaveJob() {
        val jobState = jobDetailState ?: return
        val jobDetail = jobState.job ?: return

        // Returns early when the view state already shows the job as not saved, so no delete
        // request is sent for it.
        if (!getViewState().isSaved) {
            return
        }

        viewModelScope.launch {
            // Each emitted fetch result is folded into the current view state by the delete
            // mapper.
            updateJobSaved.update(
                jobId = jobDetail.id,
                siteId = jobDetailParams.siteId,
                searchId = jobTrackingParams?.searchId,
                shouldSave = false,
            )
                .collect { fetchResult ->
                    applyViewState(deleteJobViewStateMapper.applyDeleteResult(fetchResult, getViewState()))
                }
        }
    }

    fun trackJobImpression(timeMillis: Long, attributes: AnalyticsAttributes, row: Int) {
        // An impression needs a loaded job and tracking params; without either, nothing is
        // tracked.
        val jobDetailState = jobDetailState ?: return
        val jobDetail = jobDetailState.job ?: return
        val jobTrackingParams = jobTrackingParams ?: return

        analyticsHandler.trackJobImpression(timeMillis, attributes, row, jobDetail, jobTrackingParams)
    }

    /**
     * receiveAsFlow hands each effect to a single collector; effects sent before collection starts
     * wait in the buffer.
     */
    fun getEventFlow(): Flow<JobDetailEffect> = eventChannel.receiveAsFlow()
    /**
     * Read from SavedStateHandle on every access; a missing job_description entry throws
     * IllegalArgumentException.
     */
    val jobDetailParams: JobDetailArguments
        get() = savedStateHandle.get<JobDetailArguments>("job_description")
            ?: throw IllegalArgumentException("Parameters must not be empty")

    fun getSnackbarState(): EmptyStateConfig? = snackbarState.value
    fun getViewState(): JobDetailViewState = viewStateHolder.value

    fun goBack() {
        sendEvent(JobDetailEffect.Back)
    }

    private fun loadJobDetails() {
        // run makes the argument properties such as jobId, siteId, boostToken, trackingParams and
        // searchInputs available unqualified.
        jobDetailParams.run {
            jobTrackingParams = trackingParams
            val searchParams = searchInputs?.searchParams
            // Screen tracking fires on every load, including retries started through the callback
            // passed to the mapper.
            analyticsHandler.trackScreen()
            viewModelScope.launch {
                getJobDetail.fetchJobDetail(
                    jobId = jobId,
                    siteId = siteId,
                    keywords = searchParams?.keywords,
                    location = searchParams?.location,
                    boostToken = boostToken,
                )
                    .collect { fetchResult ->
                        fetchResult.data?.let { loadedState ->
                            jobDetailState = updateJobState(loadedState)
                        }
                        // Every result is mapped, with or without data; loadJobDetails and goBack
                        // are passed as callbacks that the mapped state can use for retry and
                        // back.
                        applyViewState(
                            jobDetailViewStateMapper.toViewState(
                                fetchResult,
                                ::loadJobDetails,
                                ::goBack,
                            ),
                        )
                        // This branch reads jobDetailState with !!, so a ContentInput result is
                        // expected to have set it just above.
                        if (fetchResult is FetchResult.ContentInput) {
                            analyticsHandler.trackJobView(
                                jobDetailState!!.jobDetail.job,
                                jobTrackingParams,
                            )
                            // The salary fetch starts only after content, so its merge has a
                            // loaded view state to extend.
                            refreshSalarySuggestion()
                        }
                    }
            }
        }
    }

    private fun createInitialViewState() = JobDetailViewState()

    private fun runWithLoginCheck(reason: RequestAuthInterimEvent.AuthReason, action: () -> Unit) {
        // Signed in: the action runs at once. Signed out: it replaces pendingAction and
        // RequestAuth is sent with the reason, and the init collector or runPendingAction runs it
        // after sign-in.
        if (userRepository.isLoggedIn()) {
            action()
        } else {
            pendingAction = action

            sendEvent(
                JobDetailEffect.RequestAuth(reason),
            )
        }
    }

    private fun sendEvent(event: JobDetailEffect) {
        // trySend does not suspend, so actions and callbacks can call this without a coroutine.
        eventChannel.trySend(event)
    }
    private fun applyViewState(viewState: JobDetailViewState) {
        // Both holders get the same instance, so readers of either see the same view state.
        viewStateHolder.value = viewState
        jobDetailStateFlow.value = viewState
    }

    private fun setSnackbarState(config: EmptyStateConfig?) {
        snackbarState.value = config
    }

    private fun refreshSalarySuggestion() {
        viewModelScope.launch {
            // The mapper merges the suggestion into the view state that is current when the fetch
            // ends; a result without data leaves the view state unchanged.
            getSalarySuggestionUseCase.fetchSalarySuggestion(
                jobDetailParams.jobId,
                jobDetailParams.siteId,
            )
                .data?.let { salarySuggestion ->
                    val jobDetailsViewState = jobDetailViewStateMapper.withSalarySuggestion(
                        currentJobDetailViewState = getViewState(),
                        salarySuggestionViewState = salarySuggestionViewMapper.map(salarySuggestion),
                    )
                    applyViewState(jobDetailsViewState)
                }
        }
    }

    private fun saveJob(saveSearch: Boolean = false) {
        val jobState = jobDetailState ?: return
        val jobDetail = jobState.job ?: return

        // Returns early when the view state already shows the job as saved, so a second save
        // request is not sent.
        if (getViewState().isSaved) {
            return
        }

        viewModelScope.launch {
            updateJobSaved.update(
                jobId = jobDetail.id,
                siteId = jobDetailParams.siteId,
                searchId = jobTrackingParams?.searchId,
                shouldSave = true,
            )
                .collect { fetchResult ->
                    if (fetchResult is FetchResult.ContentInput) {
                        // Only a ContentInput result records the saved-job event, so other results
                        // are not tracked as saves.
                        analyticsHandler.trackJobSaved(jobDetail)
                    }

                    applyViewState(saveJobViewStateMapper.applySaveResult(fetchResult, getViewState()))
                }
        }
    }

    private fun saveJobAfterLinkout(saveSearch: Boolean, updatedJobState: JobDetailState) {
        // The search save starts before the job save.
        if (saveSearch) {
            saveSearchFromJobDetail(
                job = updatedJobState.job,
                sourcePage = SourcePage.JobDetailLinkoutModal.value,
                searchParams = jobDetailParams.searchInputs?.searchParams,
            )
        }
        saveJob(true)
    }

    private fun toggleSaveJob() {
        // The direction depends on isSaved in the view state at the moment the toggle runs.
        if (getViewState().isSaved) {
            unsaveJob()
        } else {
            saveJob()
        }
    }

    private fun applyForJob(updatedJobState: JobDetailState) {
        runWithLoginCheck(RequestAuthInterimEvent.AuthReason.ApplyForJob) {
            // The apply link comes from the state captured when onApplyClicked was called.
            sendEvent(JobDetailEffect.ApplyLink(updatedJobState.applyLink))
        }
    }

    private fun trackAndApplyForJob(updatedJobState: JobDetailState) {
        // Tracking runs inside the coroutine before the login check; if the user signs in later,
        // the Apply effect is sent from pendingAction.
        viewModelScope.launch {
            val sourcePage = getSourcePageForJob(updatedJobState.job)

            analyticsHandler.trackApplyForJob(
                jobDetail = updatedJobState.job,
                jobTrackingParams = jobTrackingParams,
                sourcePage = sourcePage,
            )

            runWithLoginCheck(RequestAuthInterimEvent.AuthReason.ApplyForJob) {
                // The title falls back to title when displayTitle is null, and the boolean
                // argument is true only when the screen argument is SearchResults.
                val job = updatedJobState.jobDetail.job
                sendEvent(
                    JobDetailEffect.Apply(
                        job.id,
                        job.content.displayTitle ?: job.content.title,
                        job.content.employer,
                        job.content.location,
                        job.content.isQuickApply,
                        job.content.applyDirectUrl,
                        jobDetailParams.sourcePage,
                        jobDetailParams.screen == Screen.SearchResults,
                        jobTrackingParams,
                        jobDetailParams.searchInputs,
                    ),
                )
            }
        }
    }

    /**
     * A job counts as coming from search results only when the screen is SearchResults and the job
     * is a quick apply job; every other case reports the detail page.
     */
    private fun getSourcePageForJob(job: Job) =
        if (jobDetailParams.screen == Screen.SearchResults && job.content.isQuickApply) {
            SourcePage.SearchResult
        } else {
            SourcePage.JobDetail
        }

    private fun updateJobState(jobDetailState: JobDetailState): JobDetailState {
        // carry the boost token from the screen parameters into the job content
        return jobDetailState.copy(
            jobDetail = jobDetailState.jobDetail.copy(
                job = jobDetailState.job.run {
                    // Only boostToken in the content changes; every other field of the state,
                    // detail, job and content is kept by copy. Example: a loaded job whose token
                    // is null, opened with arguments that hold a token, ends up with the
                    // arguments' token, and a null argument token replaces any loaded token.
                    copy(
                        content = content.copy(
                            boostToken = jobDetailParams.boostToken,
                        ),
                    )
                },
            ),
        )
    }
}
