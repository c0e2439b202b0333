/*
 * Drives a job-list screen: a paged job list, one-off navigation events, and save actions that
 * need the user to be signed in. Each new `SearchQueryInput` in `inputState` starts a fresh paged
 * query. `combinedState` maps the current page data again every time user params emit. One-off
 * `SearchEvent`s go through `channel`, which the screen observes as `events`. `requireLogin` parks
 * an action in `pendingAction`, and the action runs only when `runPendingAction` is called, either
 * from outside or when a new distinct country value arrives.
 */
package app.obronix

import analytics.FreshJobsAnalyticsHandler
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import auth.RequestAuthInterimEvent
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import store.JobContentStore
import store.UserParamStore
import dispatchers.AppDispatchers
import app.features.FeatureFlag
import app.features.FeatureManager
import fetch.FetchResult
import app.analytics.ImpressionAttribute as ImpressionItem
import app.impressions.ImpressionDispatcher
import jobdetail.ErrorStateFactory
import jobdetail.JobPagingMapper
import app.jobs.JobLinkCopier
import app.jobs.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import events.EffectChannel
import pagination.GetFreshJobsPaginated
import app.jobs.presentation.AppliedJobCard
import searchstore.RecentSearchStore
import search.state.FreshJobViewState
import search.state.SearchEvent
import savedjobs.UpdateJobSaved
import javax.inject.Inject

class ObroNixViewModel @Inject constructor(
    private val updateJobSaved: UpdateJobSaved,
    private val jobContentStore: JobContentStore,
    private val userParamStore: UserParamStore,
    private val recentSearchStore: RecentSearchStore,
    private val getObroNixPaginated: GetFreshJobsPaginated,
    private val copyExternalUrlToClipboardUseCase: JobLinkCopier,
    private val freshJobViewStateMapper: ErrorStateFactory,
    private val freshJobListStateMapper: JobPagingMapper,
    private val obroNixAnalyticsHandler: FreshJobsAnalyticsHandler,
    private val userRepository: UserRepository,
    private val featureManager: FeatureManager,
    private val dispatcher: AppDispatchers,
) : ViewModel(), ImpressionDispatcher {

    private val channel = EffectChannel<SearchEvent>()
    /**
     * Holds the query that drives paging. The `StateFlow` drops values equal to the current one,
     * so only a changed `SearchQueryInput` starts a new load.
     */
    private val inputState = MutableStateFlow(SearchQueryInput())
    val viewState: FreshJobViewState by mutableStateOf(freshJobViewStateMapper.createState(this))
    /**
     * `flatMapLatest` cancels the previous paged query when the input changes, and `cachedIn`
     * shares the loaded pages within `viewModelScope`. Merging in `flowOf(null)` gives `combine`
     * an immediate second value, so mapping can start before `userParams` emits. Each later
     * `userParams` emission maps the latest page data again.
     */
    val combinedState = combine(
        inputState.flatMapLatest { searchQuery -> getObroNixPaginated(searchQuery.pushNotificationEvent) }.cachedIn(viewModelScope),
        merge(userParamStore.userParams, flowOf(null)),
    ) { pagingData, _ -> freshJobListStateMapper.mapPagingData(this@ObroNixViewModel, pagingData) }

    // Action deferred by requireLogin until the user has signed in.
    private var pendingAction: (() -> Unit)? = null

    /**
     * Each distinct country value runs any action deferred by `requireLogin`. `conflate` skips
     * values that arrive while the collector is still busy.
     */
    init {
        viewModelScope.launch {
            userRepository.countryFlow
                .distinctUntilChanged()
                .conflate()
                .collect { runPendingAction() }
        }
    }

    override fun dispatchImpressions(timestamp: Long, attributes: List<ImpressionItem>, trigger: Int) {
        obroNixAnalyticsHandler.dispatchImpressions(timestamp, attributes, trigger)
    }

    /**
     * Turns the throwable into an error type before handing it to the state mapper.
     */
    fun mapError(cause: Throwable, appliedJobCard: AppliedJobCard?) =
        freshJobViewStateMapper.mapError(this, cause.mapToErrorType(), appliedJobCard)

    val events: LiveData<SearchEvent> = channel

    fun openJobDetail(jobId: String, trackingParams: JobTrackingParams) {
        val job = jobContentStore.getContent(jobId)
        obroNixAnalyticsHandler.trackJobClick(jobId, trackingParams)
        sendEvent(SearchEvent.OpenJobDetail(job.id, job.shareableLink, userRepository.getSiteId(), job.isSponsored, trackingParams))
    }

    /**
     * Clears the slot before invoking, so an action runs at most once. An action that calls
     * `requireLogin` again can also store a new pending action without it being wiped.
     */
    fun runPendingAction() {
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    fun handleSearch(searchParams: SearchParams) {
        viewModelScope.launch {
            val isNewSearchAvailable = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
            sendEvent(SearchEvent.ExecuteSearch(searchParams, isNewSearchAvailable))
        }
    }

    fun checkSearchNavigation() {
        viewModelScope.launch {
            val isNewSearchAvailable = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
            sendEvent(SearchEvent.OpenAutocompleteForm(isNewSearchAvailable))
        }
    }

    /**
     * Runs on the main dispatcher. Input is rebuilt only while recent searches are not
     * `DataReady`, or when a new search is forced. Forcing bumps the id (for example 4 to 5), so
     * the input differs even when the searches are unchanged, and paging reloads. At most three
     * recent searches are kept.
     */
    fun updateSearchState(hasNewSearch: Boolean = false, pushNotificationEvent: AppliedJobCard? = null) {
        viewModelScope.launch(dispatcher.main) {
            if (recentSearchStore.state() != RecentSearchStore.State.DataReady || hasNewSearch) {
                val currentId = inputState.value.id
                inputState.value = SearchQueryInput(
                    id = if (hasNewSearch) currentId.inc() else currentId,
                    pushNotificationEvent = pushNotificationEvent,
                    searches = recentSearchStore.recentSearches().take(3).map { it.searchParams }
                )
            }
        }
    }

    fun dismiss() {
        sendEvent(SearchEvent.Dismiss)
    }

    fun copyJobUrl(job: Job) {
        viewModelScope.launch { copyExternalUrlToClipboardUseCase.copyJobLink(job) }
    }

    fun onSaveJob(jobId: String, trackingParams: JobTrackingParams) {
        requireLogin(RequestAuthInterimEvent.AuthReason.SaveJob) {
            saveJob(jobId, trackingParams)
        }
    }

    /**
     * Only one action is held at a time, so a second call while signed out replaces the first
     * action.
     */
    private fun requireLogin(reason: RequestAuthInterimEvent.AuthReason, action: () -> Unit) {
        if (userRepository.isLoggedIn()) {
            action.invoke()
        } else {
            pendingAction = action
            sendEvent(SearchEvent.Authenticate(reason))
        }
    }

    private fun sendEvent(event: SearchEvent) {
        channel.send(event)
    }

    /**
     * The saved flag is read once, before the launch, and the request asks for its opposite. The
     * save is tracked only when a job goes from unsaved to saved and the result is `ContentInput`.
     */
    private fun saveJob(jobId: String, trackingParams: JobTrackingParams) {
        val userParams = userParamStore.get(jobId)
        viewModelScope.launch {
            updateJobSaved.update(jobId, trackingParams.siteId, trackingParams.searchId, !userParams.isSaved).collect {
                if (it is FetchResult.ContentInput && !userParams.isSaved) obroNixAnalyticsHandler.trackJobSaved(jobId)
            }
        }
    }
}
