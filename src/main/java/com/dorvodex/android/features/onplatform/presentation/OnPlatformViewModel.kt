package com.dorvodex.android.features.onplatform.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.jobs.JobLinkCopier
import app.jobs.UserRepository
import app.jobs.state.ErrorStateMapper
import app.profile.ProfileLoader
import app.profile.ProfileRepository
import app.profile.ProfileValidator
import components.ErrorState
import application.SubmitApplicationUseCase
import emptystate.EmptyStateConfig
import fetch.FetchResult
import app.features.FeatureFlag
import app.features.FeatureManager
import com.dorvodex.android.features.myprofile.domain.model.Profile
import app.profile.model.ProfileFetchResult
import onplatform.OnPlatformViewState
import com.dorvodex.android.R
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import savedjobs.UpdateJobSaved
import kotlinx.coroutines.Job as LoadJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import store.JobContentStore
import store.UserParamStore
import matching.GetOnPlatformMatchingJobs
import analytics.AnalyticsHandler
import impressions.ImpressionListener
import mapper.ViewStateMapper
import javax.inject.Inject

/**
 * Screen state for on-platform job matches. It drives a Compose view state, a one-off message slot
 * and a stream of navigation events, and records the current Screen for analytics.
 */
class OnPlatformViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val getProfileUseCase: ProfileLoader,
    private val jobContentStore: JobContentStore,
    private val userParamStore: UserParamStore,
    private val getOnPlatformMatchingJobs: GetOnPlatformMatchingJobs,
    private val isProfileCompleteUseCase: ProfileValidator,
    private val submitApplication: SubmitApplicationUseCase,
    private val viewStateMapper: ViewStateMapper,
    private val updateJobSaved: UpdateJobSaved,
    private val analyticsHandler: AnalyticsHandler,
    private val errorViewStateMapper: ErrorStateMapper,
    private val profileRepository: ProfileRepository,
    private val copyExternalUrlToClipboardUseCase: JobLinkCopier,
    private val featureManager: FeatureManager,
): ViewModel(), ImpressionListener {

    /**
     * Buffered so that trySend from plain callbacks succeeds without suspending while the buffer
     * has room. receiveAsFlow hands each event to one collector only.
     */
    private val eventChannel = Channel<NavigationEvent>(Channel.BUFFERED)

    private val viewState: MutableState<OnPlatformViewState> = mutableStateOf(
        OnPlatformViewState.Loading)

    private var screen = Screen.OPMUnauthenticated

    private var loadJob: LoadJob? = null

    private var viewStateFlow: MutableStateFlow<Map<String, Boolean>> =
        MutableStateFlow(emptyMap())

    /**
     * Re-subscribes to the matching-jobs paging flow whenever the user id or profile state
     * changes. transformLatest cancels the previous subscription, and a null user id yields no
     * pages.
     */
    private val matchingStateFlow = combine(
        userRepository.observeUserId().transformLatest { userId ->
            emitAll(profileRepository.state.transformLatest {
                // cachedIn keeps loaded pages in a scope of this emission, so the list can be read
                // again as the saving state changes; the next emission cancels it with its pages.
                coroutineScope {
                    emitAll(
                        userId?.let { getOnPlatformMatchingJobs(it).cachedIn(this) } ?: emptyFlow()
                    )
                }
            })
        },
        viewStateFlow,
        merge(userParamStore.userParams, flowOf(null)),
        { jobs, savingJobs, _ -> viewStateMapper.mapMatches(this@OnPlatformViewModel, jobs, savingJobs) }
    )

    private val message: MutableState<EmptyStateConfig?> = mutableStateOf(null)

    /**
     * This channel is rendezvous: send suspends until the collector above takes the message. That
     * is why the emit helpers send from a launched coroutine.
     */
    private var navigationChannel = Channel<EmptyStateConfig>()

    init {
        viewModelScope.launch {
            userRepository.observeUserId().collect {
                // Login is read from the repository on each emission rather than from the emitted
                // id.
                if(userRepository.isLoggedIn()) {
                    loadProfileAndMatches()
                } else {
                    screen = Screen.OPMUnauthenticated
                    setViewState(viewStateMapper.mapUnauthenticated(this@OnPlatformViewModel))
                }
            }
        }

        viewModelScope.launch {
            navigationChannel.consumeAsFlow().collectLatest {
                // Clear first so that a repeated message is shown again
                setMessage(null)
                // The pause lets the UI observe the null before the new config arrives, so two
                // identical messages in a row still show twice. collectLatest drops a message that
                // is still waiting when a newer one comes in.
                delay(50)
                setMessage(it)
            }
        }

        viewModelScope.launch {
            // Reloads only once the profile state settles. Loading emissions are skipped so an
            // in-flight fetch does not start another load.
            profileRepository.state.collectLatest { result ->
                if (result !is ProfileFetchResult.Loading) loadProfileAndMatches()
            }
        }
    }

    private fun setMessage(configuration: EmptyStateConfig?) {
        message.value = configuration
    }

    private fun setViewState(state: OnPlatformViewState) {
        viewState.value = state
    }

    private fun emitErrorMessage() {
        viewModelScope.launch {
            navigationChannel.send(
                EmptyStateConfig(
                    messageResId = R.string.toast_generic_error,
                    kind = EmptyStateConfig.EmptyStateKind.Error
                )
            )
        }
    }

    private fun emitSuccessMessage() {
        viewModelScope.launch {
            navigationChannel.send(
                EmptyStateConfig(
                    messageResId = R.string.onplatform_success_message,
                    kind = EmptyStateConfig.EmptyStateKind.Success
                )
            )
        }
    }

    fun onRetry() {
        eventChannel.trySend(NavigationEvent.NavigateToSignUp)
    }

    private fun handleJobClick(
        matchedJob: Profile?,
        jobId: String,
        trackingParams: JobTrackingParams,
    ) {
        // With no profile, or an incomplete one, the user is sent to create a profile and the job
        // id is carried along. Only a valid profile submits the application.
        if (matchedJob == null) {
            eventChannel.trySend(NavigationEvent.NavigateToCreateProfile(jobId))
        } else if (!isProfileCompleteUseCase.isValid(matchedJob)) {
            eventChannel.trySend(NavigationEvent.NavigateToCreateProfile(jobId))
        } else {
            saveJob(jobId, trackingParams)
        }
    }

    private fun saveJob(jobId: String, trackingParams: JobTrackingParams) {
        val job = createJob(jobId)
        // Uses the screen recorded at the time of the click. A later reload may change it before
        // submit results arrive.
        analyticsHandler.trackApplyStart(job, screen)

        viewModelScope.launch {
            submitApplication.submit(
                jobId = jobId,
                siteId = userRepository.getSiteId(),
                source = SourcePage.OnPlatformMatches,
                screen = getScreen()
            ).collect { result ->
                when (result) {
                    is FetchResult.Loading -> {
                        // The job is marked as in progress while the application submits. The
                        // mapped match list reads this map, and every terminal result removes the
                        // entry again.
                        viewStateFlow.value =
                            viewStateFlow.value + (jobId to true)
                    }

                    is FetchResult.ContentInput -> {
                        analyticsHandler.trackApplySuccess(jobId, trackingParams)
                        emitSuccessMessage()
                        viewStateFlow.value =
                            viewStateFlow.value - jobId
                    }

                    is FetchResult.ErrorInput -> {
                        emitErrorMessage()
                        viewStateFlow.value =
                            viewStateFlow.value - jobId
                    }
                }
            }
        }
    }

    private fun createJob(jobId: String): Job {
        return Job(
            content = jobContentStore.getContent(jobId),
            userParam = userParamStore.get(jobId)
        )
    }

    private fun applyMatchState(matchedJob: Profile) {
        val isProfileComplete = isProfileCompleteUseCase.isValid(matchedJob)
        // The screen is recorded before the view state is set, so analytics fired from the new
        // state see the matching screen.
        screen = if (isProfileComplete) Screen.OPMMatches else Screen.OPMMatchesIncompleteProfile
        setViewState(
            OnPlatformViewState.OnPlatformMatching(
                isProfileComplete = isProfileComplete,
                pagedFlow = matchingStateFlow,
                impressionDispatcher = this,
                onClickOpenProfile = ::onCreateProfileClick,
                onClickSearch = ::onSearchClicked,
            )
        )
    }

    fun onNavigateBack() {
        eventChannel.trySend(NavigationEvent.NavigateToSignIn)
    }

    private fun resetViewState() {
        // The Loading state is shown at once, before the profile stream emits.
        setViewState(OnPlatformViewState.Loading)
        loadProfileAndMatches()
    }

    fun copyExternalUrl(job: Job) {
        viewModelScope.launch {
            copyExternalUrlToClipboardUseCase.copyJobLink(job)
        }
    }

    fun getEventFlow(): Flow<NavigationEvent> {
        return eventChannel.receiveAsFlow()
    }

    fun loadProfileAndMatches() {
        // A new load replaces the one still running, so only the latest sets the view state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            getProfileUseCase.observeProfile()
                .collect { result ->
                    when (result) {
                        is FetchResult.Loading -> {
                            setViewState(OnPlatformViewState.Loading)
                        }

                        is FetchResult.ErrorInput -> {
                            // Error and no-profile results set the screen too, keeping analytics
                            // in line with what is shown.
                            screen = Screen.OPMError
                            setViewState(OnPlatformViewState.Error(mapToErrorState(result.error)))
                        }

                        is FetchResult.ContentInput -> {
                            val matchedJob = result.data
                            if (matchedJob == null) {
                                screen = Screen.OPMNoProfile
                                setViewState(viewStateMapper.mapNoProfile(this@OnPlatformViewModel))
                            } else {
                                applyMatchState(matchedJob)
                            }
                        }
                    }
                }
        }
    }

    fun getScreen(): Screen{
        return screen
    }

    fun getMessage(): EmptyStateConfig? {
        return message.value
    }

    fun getViewState(): OnPlatformViewState {
        return viewState.value
    }

     fun trackJobView(jobId: String, trackingParams: JobTrackingParams) {
        val job = createJob(jobId)
        analyticsHandler.trackApplyClick(job, trackingParams, screen)

        viewModelScope.launch {
            // Every content emission from the profile stream calls handleJobClick again for this
            // job.
            getProfileUseCase.observeProfile().collect { fetchResult ->
                when (fetchResult) {
                    is FetchResult.Loading -> Unit
                    is FetchResult.ErrorInput -> emitErrorMessage()
                    is FetchResult.ContentInput -> handleJobClick(
                        fetchResult.data, jobId, trackingParams
                    )
                }
            }
        }
    }

    fun openApplication(jobId: String, trackingParams: JobTrackingParams) {
        val job = createJob(jobId)
        analyticsHandler.trackJobOpen(job, trackingParams, screen)

        // The link comes from the stored job content; a match is never shown as sponsored.
        eventChannel.trySend(
            NavigationEvent.OpenJobDetails(
                jobId = jobId,
                jobLink = job.content.externalUrl,
                siteId = userRepository.getSiteId(),
                overrideSponsored = false,
                searchInput = null,
                trackingParams = trackingParams
            )
        )
    }

    fun toggleJobSaved(jobId: String) {
        val job = createJob(jobId)
        viewModelScope.launch {
            val siteId = userRepository.getSiteId()
            // Both the new value and the analytics check use the snapshot taken before the update.
            // Saving is tracked only when the job was unsaved at the start, so unsaving is never
            // tracked.
            val newIsSaved = !job.userParam.isSaved

            updateJobSaved.update(
                jobId = jobId,
                siteId = siteId,
                searchId = null,
                shouldSave = newIsSaved
            ).collect { fetchResult ->
                if (fetchResult is FetchResult.ContentInput && !job.userParam.isSaved) {
                    analyticsHandler.trackJobSaved(job, getScreen())
                }
            }
        }
    }

    fun onCreateProfileClick() {
        eventChannel.trySend(NavigationEvent.NavigateToCreateProfile())
    }

    fun mapToErrorState(throwable: Throwable): ErrorState {
        val errorType = throwable.mapToErrorType()
        return errorViewStateMapper.toErrorState(
            cause = errorType,
            refreshAction = { resetViewState() },
            resourceNotFoundAction = null
        )
    }

    fun onSearchClicked() {
        viewModelScope.launch {
            // The flag is read at click time, so the search destination follows the current flag
            // value.
            val isComposeEnabled = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
            eventChannel.trySend(NavigationEvent.NavigateToSearch(isNewSearch = isComposeEnabled))
        }
    }

    override fun dispatchImpressions(
        lastVisibleItemIndex1Based: Long,
        attributes: List<Pair<Int, String>>,
        totalItemCount: Int,
    ) = analyticsHandler.trackImpressions(lastVisibleItemIndex1Based, attributes, totalItemCount)
}
