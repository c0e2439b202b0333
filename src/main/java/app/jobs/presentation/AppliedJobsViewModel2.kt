package app.jobs.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.UserRepository
import app.jobs.analytics.JobDetailTracker
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.UserEngagementState
import app.features.FeatureFlag
import app.features.FeatureManager
import jobs.GetAppliedJobsUseCase
import jobs.GetAppliedJobsV2UseCase
import jobs.JobsTab
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import mappers.AppliedJobsViewStateMapper
import fetch.FetchResult
import store.UserParamStore
import app.myjobs.model.JobsUiState as AppliedJobsViewState
import javax.inject.Inject
import job.UserParam
import kotlinx.coroutines.Job as CoroutineJob

class AppliedJobsViewModel2 @Inject constructor(
    private val appliedJobsViewStateMapper: AppliedJobsViewStateMapper,
    private val getAppliedJobs: GetAppliedJobsUseCase,
    private val getAppliedJobsV2: GetAppliedJobsV2UseCase,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
    private val analyticsHandler: JobDetailTracker,
    private val featureManager: FeatureManager,
) : ViewModel() {

    var viewState: MutableState<AppliedJobsViewState> = mutableStateOf(AppliedJobsViewState.Loading)
        private set

    /**
     * Holds one pending action beyond active collectors; when full, the oldest is dropped so
     * tryEmit never suspends or fails.
     */
    val events = MutableSharedFlow<ApplicationAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private var jobs: List<Job>? = null
    private var collectionJob: CoroutineJob? = null

    private fun emitAction(action: ApplicationAction) {
        events.tryEmit(action)
    }

    private suspend fun fetchAppliedJobs() {
        // The V2 use case is only used when both BFF flags are enabled
        (if (!featureManager.isEnabled(FeatureFlag.BFF_GATEWAY)) {
            getAppliedJobs()
        } else if (!featureManager.isEnabled(FeatureFlag.BFF_APPLIED_JOBS)) {
            getAppliedJobs()
        } else {
            getAppliedJobsV2()
        }).collect { fetchResult ->
            viewState.value = appliedJobsViewStateMapper.map(fetchResult, viewState.value)
            if (fetchResult is FetchResult.ContentInput) {
                jobs = fetchResult.data
                // Collection suspends here for as long as the user param flow runs, so later fetch
                // results are only taken in after it ends.
                observeUserParam()
            }
        }
    }

    private fun isJobApplied(
        userParam: UserParam,
        jobs: List<Job>,
    ): Boolean {
        // An Applied user param whose job is not among the loaded ones means the applied list is
        // out of date; an empty list always counts as out of date.
        if (userParam.engagementState == UserEngagementState.Applied) {
            return jobs.all {
                it.userParam.jobId != userParam.jobId
            }
        }
        return false
    }

    private suspend fun observeUserParam() {
        userParamStore.userParams.collect { userParam ->
            val jobs = jobs
            // Reads the property once into a local so the null check and the call see the same
            // list.
            if (jobs != null && isJobApplied(userParam, jobs)) {
                // A job was applied to that isn't in the loaded list yet, so reload
                startCollecting()
            }
        }
    }

    fun startCollecting() {
        // Cancels the previous user id collection so only one fetch chain writes to viewState at a
        // time; calling this from observeUserParam also cancels the coroutine that called it. A new
        // user id cancels the fetch and param observation of the previous one.
        collectionJob?.cancel()
        collectionJob = viewModelScope.launch {
            userRepository.observeUserId().collectLatest(::onUserIdUpdated)
        }
    }

    private suspend fun onUserIdUpdated(userId: String?) {
        // A null user id shows the logged-out state and skips the fetch.
        if (userId == null)
            viewState.value = AppliedJobsViewState.NeedsAuth
        else
            fetchAppliedJobs()
    }

    fun openAppliedJob(jobId: String) {
        // Does nothing until content has loaded or when the id is not in the list.
        val jobsList = jobs ?: return
        val job = jobsList.firstOrNull { it.content.id == jobId } ?: return

        analyticsHandler.trackJobClicked(jobId, JobsTab.AppliedJobs)

        emitAction(
            ApplicationAction.JobEngagementAction(
                jobId = jobId,
                title = job.content.title,
                siteId = userRepository.getSiteId(),
                location = "",
                companyName = job.content.employer,
                isSponsored = job.content.isSponsored,
                engagementState = job.userParam.engagementState,
                sourcePage = Screen.AppliedJobs,
            ),
        )
    }

    fun onNavigateBack() = emitAction(ApplicationAction.NavigateBack)

    fun showHelp() = emitAction(ApplicationAction.ShowHelp)
}
