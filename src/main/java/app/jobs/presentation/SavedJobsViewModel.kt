package app.jobs.presentation

import app.myjobs.model.JobsUiState as JobViewState
import fetch.FetchResult
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.JobLinkCopier
import app.jobs.UserRepository
import app.jobs.analytics.JobDetailTracker
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen
import savedjobs.UpdateJobSaved
import jobs.GetMyJobsUseCase
import jobs.JobsTab
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import store.UserParamStore
import job.UserParam
import mappers.MyJobViewStateMapper
import mappers.SavedJobViewStateMapper
import javax.inject.Inject

/**
 * Shows saved jobs for the current user and reloads them whenever the user or a relevant saved
 * flag changes.
 */
class SavedJobsViewModel @Inject constructor(
    private val myJobViewStateMapper: MyJobViewStateMapper,
    private val savedJobViewStateMapper: SavedJobViewStateMapper,
    private val getSavedJobs: GetMyJobsUseCase,
    private val updateJobSaved: UpdateJobSaved,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
    private val analyticsHandler: JobDetailTracker,
    private val copyExternalUrlToClipboardUseCase: JobLinkCopier
) : ViewModel() {

    var viewState = mutableStateOf<JobViewState>(JobViewState.Loading)
        private set
    /**
     * tryEmit never fails with this buffer; unconsumed actions are replaced by newer ones.
     */
    val events = MutableSharedFlow<ApplicationAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var jobs: List<Job>? = null
    private var observationJob: kotlinx.coroutines.Job? = null

    init {
        restartUserObservation()
    }

    /**
     * A null user id means signed out, so the list asks to sign in without fetching.
     */
    private suspend fun onUserIdUpdated(userId: String?) {
        if (userId != null) {
            collectJobs(JobsTab.SavedJobs)
        } else {
            viewState.value = JobViewState.NeedsAuth
        }
    }

    /**
     * The tab argument is not used here; the saved-jobs tab is always passed on.
     */
    private suspend fun collectJobs(tab: JobsTab) {
        getSavedJobs.execute().collectLatest { fetchResult ->
            viewState.value = myJobViewStateMapper.map(fetchResult, viewState.value)
            if (fetchResult is FetchResult.ContentInput) {
                this.jobs = fetchResult.data
                // Collecting user params suspends inside this block; a later result cancels it, so
                // each content result starts its own observation within the same coroutine.
                observeUserParams()
            }
        }
    }

    /**
     * A change counts only for saved flags: a listed job whose flag flipped, or an unlisted job
     * now saved. Unsaving an unlisted job is ignored.
     */
    private fun List<Job>.hasChanged(userParam: UserParam): Boolean {
        val job = firstOrNull { it.content.id == userParam.jobId }

        // If the job is found, its state has changed when the saved flags differ
        val jobChanged = job != null && job.userParam.isSaved != userParam.isSaved

        // A job that is not in the list has been saved
        val unseenSaved = job == null && userParam.isSaved

        return jobChanged || unseenSaved
    }

    private fun sendEvent(action: ApplicationAction) {
        events.tryEmit(action)
    }

    /**
     * User params hold state interactions such as applied and saved.
     * We should collect those events and then check if they trigger the refresh of the job
     */
    private suspend fun observeUserParams() {
        userParamStore.userParams.collect {
            if (jobs?.hasChanged(it) == true) {
                restartUserObservation()
            }
        }
    }

    /**
     * Cancelling the previous coroutine also ends its nested job and param collection, so only one
     * observation chain is ever active.
     */
    fun restartUserObservation() {
        observationJob?.cancel()
        observationJob = viewModelScope.launch {
            // A new user id cancels the fetch and param observation of the previous one
            userRepository.observeUserId().collectLatest {
                onUserIdUpdated(it)
            }
        }
    }

    fun openJobDetail(jobId: String) {
        // Clicks on ids not in the loaded list are ignored, including before jobs load.
        val pickedJob = jobs?.find { it.content.id == jobId } ?: return
        analyticsHandler.trackJobClicked(jobId, JobsTab.SavedJobs)
        sendEvent(
            ApplicationAction.JobEngagementAction(
                jobId = jobId,
                title = pickedJob.content.title,
                siteId = userRepository.getSiteId(),
                location = pickedJob.content.location,
                engagementState = pickedJob.userParam.engagementState,
                isSponsored = pickedJob.content.isSponsored,
                sourcePage = Screen.SavedJobs
            )
        )
    }

    fun copyJobLink(jobId: String) {
        viewModelScope.launch {
            val job = jobs?.find { it.content.id == jobId } ?: return@launch
            copyExternalUrlToClipboardUseCase.copyJobLink(job)
        }
    }

    fun toggleJobSaved(jobId: String) {
        viewModelScope.launch {
            // Reads the stored flag rather than the list so the toggle matches the latest state.
            val isSaved = userParamStore.get(jobId).isSaved
            if (!isSaved) {
                analyticsHandler.trackJobOpened(jobId, JobsTab.SavedJobs)
            }
            updateJobSaved.update(
                jobId,
                userRepository.getSiteId(),
                "",
                !isSaved
            ).collect {
                viewState.value = savedJobViewStateMapper.map(it, viewState.value, jobId, !isSaved)
                if(it is FetchResult.ContentInput) {
                    // Once the save call returns content, the list is reloaded from scratch.
                    restartUserObservation()
                }
            }
        }
    }
}
