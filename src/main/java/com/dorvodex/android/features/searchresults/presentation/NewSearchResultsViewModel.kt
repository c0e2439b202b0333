/*
 * Holds the search results screen state and turns user actions into new search inputs, searches,
 * saved-job and saved-search requests, analytics and one-off navigation events. Most changes start
 * by writing searchInputsState. Collectors started in init then save the inputs to the saved state
 * handle, load a search when the requested page differs from the loaded one, and restart the
 * collector of search updates. That collector's results set jobSearch, facets, the header state
 * and viewState. Actions that need a signed-in user are parked in pendingLoginAction and run when
 * the user id stream reports a user; most handlers use !! on searchInputsState, so inputs must be
 * set first.
 */
package com.dorvodex.android.features.searchresults.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.Analytics
import app.analytics.ImpressionAttribute
import facets.SearchFacets
import app.features.FeatureFlag
import app.features.FeatureManager
import app.jobs.JobLinkCopier
import app.jobs.UserRepository
import app.jobsearch.JobSearchStore
import savedjobs.UpdateJobSaved
import notification.NotificationManager
import app.search.SaveSearchFromSearchResults
import app.search.SaveSearchFromSearchResults.SaveSearchStatus
import app.search.SavedSearchCardIndexCalculator
import app.search.SearchCoordinator
import app.search.ShouldShowAppRating
import app.search.ShouldShowPNPermissionDialogUseCase
import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState.FilterType as ResultFilterType
import com.dorvodex.android.features.searchresults.presentation.view.header.SearchHeaderViewState
import app.search.params.ContextedSearchParamsStore
import app.search.ui.PermissionCallbacks
import search.ui.SearchResultsCallbacks
import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder
import com.dorvodex.android.analytics.impression.Impression
import com.dorvodex.android.analytics.impression.Snapshot
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.Authenticate as AuthenticateEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowRefineSearchEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.IgnoreEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.OpenSearchForm as OpenSearchFormEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowAppReviewEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowFeedbackEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowJobDetails as ShowJobDetailsEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowPushNotificationPermissionDialog as ShowPushNotificationPermissionEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowSaveJobErrorEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent.ShowSiteChangedSnackbar as ShowSiteChangedSnackbarEvent
import fetch.FetchResult as Resource
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import retrofit2.HttpException
import searchresults.mapper.SearchResultsMapper

/**
 * View model holding the state of the search results screen.
 */
class NewSearchResultsViewModel @Inject constructor(
    private val analytics: Analytics,
    private val paramsStore: ContextedSearchParamsStore,
    private val jobSearchStore: JobSearchStore,
    private val updateJobSaved: UpdateJobSaved,
    private val saveSearchFromSearchResults: SaveSearchFromSearchResults,
    private val searchInteractor: SearchCoordinator,
    private val shouldShowAppRating: ShouldShowAppRating,
    private val viewStateMapper: SearchResultsMapper,
    private val userRepository: UserRepository,
    private val savedSearchCardIndexCalculator: SavedSearchCardIndexCalculator,
    private val shouldShowPNPermissionDialogUseCase: ShouldShowPNPermissionDialogUseCase,
    private val copyExternalUrlToClipboardUseCase: JobLinkCopier,
    private val notificationManager: NotificationManager,
    private val savedStateHandle: SavedStateHandle,
    private val featureManager: FeatureManager,
) : ViewModel(), SearchResultsCallbacks {

    /**
     * Currently loaded search, set only from content results and cleared by runWithLoading and
     * onRelatedSearchSelected. While it is null, the next content result counts as a new search
     * and the page URL check in onSearchInputsChanged cannot match.
     */
    private var jobSearch: JobSearch? = null

    /**
     * Compose state read by the screen. It is replaced from each search resource, and copied to
     * add or clear the permission callbacks and to hide the save search card, which happens only
     * while it is a PaginationState.
     */
    var viewState: SearchResultsState by mutableStateOf(SearchResultsState.Initial)

    /**
     * Header state built from the search params and facets.
     */
    override var listState: SearchHeaderViewState by mutableStateOf(
        viewStateMapper.buildFacetsState(this, SearchParams.Initial, SearchFacets.MISSING)
    )

    /**
     * Two flags joined by the observable below: ShowFeedbackEvent is emitted only after both the
     * save search result and the permission flow have reported completion.
     */
    data class SaveSearchAndPermissionStatus(
        val isSaveSearchCompleted: Boolean = false,
        val isPNPermissionFlowCompleted: Boolean = false,
    )

    // Asks for feedback once both the save search and the permission flow have completed
    private var saveSearchAndPNPermissionCompleted: SaveSearchAndPermissionStatus by Delegates.observable(
        SaveSearchAndPermissionStatus()
    ) { _, _, newValue ->
        if (newValue.isSaveSearchCompleted && newValue.isPNPermissionFlowCompleted) {
            navigationEvents.tryEmit(ShowFeedbackEvent)
            // Resetting both flags after emitting makes the feedback show once per save; this
            // reassignment re-enters the observer with both false, which emits nothing.
            saveSearchAndPNPermissionCompleted = saveSearchAndPNPermissionCompleted.copy(
                isSaveSearchCompleted = false,
                isPNPermissionFlowCompleted = false,
            )
        }
    }

    /**
     * One-off events for the screen. tryEmit never suspends here: with one extra buffer slot and
     * DROP_OLDEST an unconsumed older event is dropped, and with no collector an event is lost
     * because nothing is replayed.
     */
    val navigationEvents = MutableSharedFlow<SearchResultsEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Source of truth for the current search, starting from the value saved under
     * STATE_SEARCH_INPUTS, so it is null on a first open until inputs are assigned. As a state
     * flow it emits only when the new value differs from the current one.
     */
    val searchInputsState = MutableStateFlow(savedStateHandle.get<SearchInputs>(STATE_SEARCH_INPUTS))

    /**
     * Facets of the last content result, used to build the header and to map filter indexes and
     * defaults; MISSING until the first result arrives.
     */
    private var facets: SearchFacets = SearchFacets.MISSING

    /**
     * Handle of the running search, kept so that loadSearch can cancel it before starting another.
     */
    private var searchJob: kotlinx.coroutines.Job? = null
    /**
     * Handle of the running save search request, checked by saveSearch so only one request runs at
     * a time.
     */
    private var saveSearchJob: kotlinx.coroutines.Job? = null
    /**
     * Handle of the updates collector, cancelled by updateSearchInputs before a new one starts.
     */
    private var updatesJob: kotlinx.coroutines.Job? = null

    /**
     * Site id of the previous inputs; null until the first inputs arrive, so those never show the
     * site-changed snackbar.
     */
    private var lastSiteId: String? = null

    /**
     * Action to run once a user is signed in; set only by requireLoginThen and cleared before it
     * runs.
     */
    private var pendingLoginAction: (() -> Unit)? = null

    init {
        viewModelScope.launch {
            // Fires when a non-null user id first appears or changes. At start nothing is parked,
            // so an already signed-in user's id runs nothing unless an action was parked first.
            userRepository.observeUserId().filterNotNull().distinctUntilChanged().collect {
                runPendingAction()
            }
        }

        viewModelScope.launch {
            // Skips the null the flow holds before any inputs are set.
            searchInputsState.collect { inputs ->
                if (inputs != null) {
                    onSearchInputsChanged(inputs)
                }
            }
        }

        viewModelScope.launch {
            // Saves every value, null included, so the screen's inputs are restored from the
            // SavedStateHandle after the process is recreated.
            searchInputsState.collect { inputs -> savedStateHandle[STATE_SEARCH_INPUTS] = inputs }
        }

        viewModelScope.launch {
            // Each non-null inputs value restarts the updates collector.
            searchInputsState.filterNotNull().collect { inputs -> updateSearchInputs(inputs) }
        }
    }

    /**
     * Shows a snackbar when the site differs from the previous inputs, refreshes the header with
     * the last result's facets, publishes params and context to paramsStore, and starts a search
     * unless the requested page is already loaded.
     */
    private fun onSearchInputsChanged(inputs: SearchInputs) {
        lastSiteId?.let { siteId ->
            if (siteId != inputs.searchParams.siteId) {
                navigationEvents.tryEmit(ShowSiteChangedSnackbarEvent(userRepository.getCountry()))
            }
        }
        lastSiteId = inputs.searchParams.siteId

        viewModelScope.launch {
            // The facets still belong to the last result, so the header may show the previous
            // search's facets until the new result rebuilds it.
            listState = viewStateMapper.buildFacetsState(this@NewSearchResultsViewModel, inputs.searchParams, facets)
        }
        paramsStore.set(ContextedSearchParams(inputs.searchParams, inputs.searchContext))

        // The page that is already loaded is not fetched again
        if (inputs.pageUrl == null || inputs.pageUrl != jobSearch?.pagination?.currentPageUrl) {
            // Example: after a result writes its currentPageUrl into the inputs, the flow emits
            // again with equal URLs and no second search starts; with jobSearch null the right
            // side is null, so any inputs load.
            loadSearch(inputs)
        }
    }

    /**
     * Content results replace jobSearch, write its current page URL back into the inputs, and
     * refresh facets and header. The permission check runs only when the search id changed. Every
     * resource, loading and error included, is then mapped to viewState.
     */
    private fun onSearchResourceReceived(resource: Resource<JobSearch>) {
        if (resource is Resource.ContentInput) {
            // True when nothing is loaded or the ids differ; after runWithLoading cleared
            // jobSearch it is true even for the same search id.
            val isNewSearch = jobSearch?.let { current -> current.id != resource.data?.id } ?: true

            jobSearch = resource.data!!
            jobSearchStore.set(resource.data)

            val currentState = searchInputsState.value!!
            // Writing the loaded page URL re-emits the inputs. onSearchInputsChanged then sees
            // matching URLs and skips loading, and updateSearchInputs restarts the updates
            // collector.
            searchInputsState.value = currentState.copy(pageUrl = resource.data.pagination.currentPageUrl)

            facets = resource.data.facets
            listState = viewStateMapper.buildFacetsState(this, currentState.searchParams, facets)

            if (isNewSearch) {
                checkPNPermission()
            }
        }

        // Saved search card positions are computed only for content; other resources get an empty
        // list.
        val savedSearchCardIndexes = if (resource is Resource.ContentInput) {
            savedSearchCardIndexCalculator.calculate(resource.data!!)
        } else {
            emptyList()
        }
        viewState = viewStateMapper.mapResource(this, resource, savedSearchCardIndexes)
    }

    /**
     * Clears the loaded search, shows the loading state, runs action, then handles the inputs
     * captured at the start. Since jobSearch is null, the page URL check in onSearchInputsChanged
     * cannot match, so the search always reloads and its result counts as new.
     */
    private fun runWithLoading(action: suspend () -> Unit) {
        viewModelScope.launch {
            jobSearch = null
            val inputs = searchInputsState.value!!
            viewState = viewStateMapper.mapResource(this@NewSearchResultsViewModel, Resource.Loading())
            action()
            // The captured inputs are normally equal to the current value, which a state flow does
            // not emit again, so the search is reloaded directly.
            onSearchInputsChanged(inputs)
        }
    }

    override fun copyJobLink(job: Job) {
        viewModelScope.launch {
            copyExternalUrlToClipboardUseCase.copyJobLink(job)
        }
    }

    /**
     * Ignored unless results are shown, and analytics records only a save, not an unsave. A
     * signed-in user's change is sent at once without a reload. Otherwise login is requested, and
     * once a user id arrives toggleJob saves the job under a loading state and reloads the
     * results.
     */
    override fun toggleSaveJob(job: Job) {
        if (viewState !is SearchResultsState.PaginationState) {
            return
        }

        if (!job.userParam.isSaved) {
            analytics.saveJob(job)
        }

        if (userRepository.isLoggedIn()) {
            saveJobInResults(job)
        } else {
            requireLoginThen(reason = AuthReason.SaveJob) {
                toggleJob(job)
            }
        }
    }

    /**
     * Called when the notification permission flow ends. When a saved search also needs the
     * permission, this completes the flag pair and emits the feedback event.
     */
    fun markPNPermissionCompleted() {
        saveSearchAndPNPermissionCompleted = saveSearchAndPNPermissionCompleted.copy(
            isPNPermissionFlowCompleted = true
        )
    }

    /**
     * An error caused by an HttpException sends the user to the search form; any other cause
     * retries the search with the current inputs.
     */
    override fun onSearchError(throwable: JoraException) {
        when (throwable.cause) {
            is HttpException -> {
                analytics.logScreen(Screen.SearchResults)
                viewModelScope.launch {
                    navigationEvents.tryEmit(
                        OpenSearchFormEvent(featureManager.isEnabled(FeatureFlag.SEARCH_FORM_COMPOSE), true)
                    )
                }
            }

            else -> {
                loadSearch(searchInputsState.value!!)
            }
        }
    }

    /**
     * Builds new inputs from the facet entry at index for the chosen filter and tags the context
     * with that filter's source page. index must lie within the matching facet list, and the new
     * SearchInputs is built without passing the current page URL.
     */
    override fun onFilterSelected(filterType: ResultFilterType, index: Int) {
        val currentInputs = searchInputsState.value ?: return
        // Local copy so that every branch reads the same facets.
        val facets = facets

        val (params, context) = when (filterType) {
            ResultFilterType.JOB_TYPE -> currentInputs.searchParams.copy(jobType = facets.jobTypes[index].value) to
                SearchContext(SourcePage.InlineFilterJobType)
            ResultFilterType.DISTANCE -> currentInputs.searchParams.copy(distance = facets.distances[index].value) to
                SearchContext(SourcePage.InlineFilterDistance)
            ResultFilterType.SALARY -> currentInputs.searchParams.copy(salary = facets.salaries[index].value) to
                SearchContext(SourcePage.InlineFilterSalary)
            ResultFilterType.DATE -> currentInputs.searchParams.copy(date = facets.dates[index].value) to
                SearchContext(SourcePage.InlineFilterDate)
        }

        searchInputsState.value = SearchInputs(params, context)
    }

    /**
     * Attaches the dialog callbacks only while results are shown. Accepting emits the system
     * permission event marked as coming from the rationale, and both choices then clear the
     * callbacks, which closes the dialog.
     */
    fun showPNPermissionDialog(isComingFromSaveSearch: Boolean) {
        (viewState as? SearchResultsState.PaginationState)?.let {
            viewState = it.copy(
                pnPermissionCallbacks = PermissionCallbacks(
                    onAccept = {
                        onPermissionAccepted(isComingFromSaveSearch)
                    },
                    onReject = {
                        onPermissionRejected()
                    }
                )
            )
        }
    }

    fun onNotificationPermissionRequested() {
        notificationManager.requestPermission()
    }

    override fun onQuickApplyChanged(isEnabled: Boolean) {
        val currentInputs = searchInputsState.value!!

        searchInputsState.value = SearchInputs(
            searchParams = currentInputs.searchParams.copy(quickApply = isEnabled),
            searchContext = SearchContext(SourcePage.InlineFilterQuickApply)
        )

        val value = searchInputsState.value!!

        // The header is updated straight from the new inputs, so the toggle shows the choice
        // before any search result arrives.
        listState = viewStateMapper.updateSearchInputs(callback = this, searchInputs = value)
    }

    override fun onFreshnessAllJobs() {
        val currentInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchParams = currentInputs.searchParams.copy(freshness = SearchFreshness.AllJobs),
            searchContext = SearchContext(SourcePage.Freshness)
        )
    }

    override fun onFreshnessNewJobs() {
        val currentInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchParams = currentInputs.searchParams.copy(freshness = SearchFreshness.NewJobs(jobSearch?.timeStamps)),
            searchContext = SearchContext(SourcePage.Freshness)
        )
    }

    /**
     * Turns the visible list positions into impressions and sends them as one snapshot.
     */
    override fun dispatchImpressions(snapshotId: Long, attributes: List<ImpressionAttribute>, triggerId: Int) {
        val impressions = ArrayList<Impression>()
        attributes.map { attribute ->
            val item = (viewState as? SearchResultsState.PaginationState)?.list?.getOrNull(attribute.index)
            if (item is SearchResultsState.PaginationState.ListItem.JobItem) {
                val card = item.viewState
                // first throws when no result has the card's id, so every job card must come from
                // the loaded search; the null check covers only a search that is not loaded.
                val searchResult = jobSearch?.searchResultItems?.first { card.id == it.job.id }
                if (searchResult != null) {
                    val (job, trackingParams) = searchResult
                    impressions.add(
                        Impression(
                            sourcePage = SourcePage.SearchResult,
                            job = job,
                            trackingParams = trackingParams,
                            positionType = attribute.positionType,
                            position = attribute.position,
                            page = attribute.page,
                        )
                    )
                }
            }
        }

        // No snapshot is sent when no attribute mapped to a job card.
        if (impressions.isNotEmpty()) {
            val snapshot = Snapshot(
                id = snapshotId,
                trigger = triggerId,
                impressions = impressions,
            )
            analytics.snapshot(snapshot)
        }
    }

    /**
     * A URL that differs from the loaded page causes a new load in onSearchInputsChanged; the same
     * URL loads nothing.
     */
    override fun onPageUrlChanged(url: String) {
        val currentInputs = searchInputsState.value!!
        searchInputsState.value = currentInputs.copy(pageUrl = url)
    }

    /**
     * Same event as the HttpException branch of onSearchError, sent after logging the screen.
     */
    override fun onSearchFieldClicked() {
        analytics.logScreen(Screen.SearchResults)
        viewModelScope.launch {
            navigationEvents.tryEmit(
                OpenSearchFormEvent(featureManager.isEnabled(FeatureFlag.SEARCH_FORM_COMPOSE), true)
            )
        }
    }

    /**
     * Restores the facets' default sorting, date, salary, job type and distance, with all-jobs
     * freshness and quick apply off, keeping every other param.
     */
    override fun resetFilters() {
        val currentInputs = searchInputsState.value!!
        val resettedInputs = SearchInputs(
            searchParams = currentInputs.searchParams.copy(
                freshness = SearchFreshness.AllJobs,
                sorting = facets.defaultSorting,
                date = facets.defaultDate,
                salary = facets.defaultSalary,
                jobType = facets.defaultJobType,
                distance = facets.defaultDistance,
                quickApply = false,
            ),
            searchContext = SearchContext(SourcePage.InlineFilterReset)
        )
        searchInputsState.value = resettedInputs
    }

    /**
     * Same effect as onPageUrlChanged.
     */
    override fun onSearchUrlChanged(url: String) {
        val currentInputs = searchInputsState.value!!
        searchInputsState.value = currentInputs.copy(pageUrl = url)
    }

    override fun openRefineSearch() {
        navigationEvents.tryEmit(ShowRefineSearchEvent)
    }

    /**
     * Clearing jobSearch makes the next result count as a new search, so the permission or app
     * rating check runs again.
     */
    override fun onRelatedSearchSelected(searchParams: SearchParams) {
        jobSearch = null
        searchInputsState.value = SearchInputs(
            searchParams = searchParams,
            searchContext = SearchContext(sourcePage = SourcePage.RelatedSearchOnSerp)
        )
    }

    /**
     * Sponsored jobs log an extra sponsored click before the regular job click, and the details
     * event carries the current inputs as the origin search.
     */
    override fun onJobClicked(job: Job, trackingParams: JobTrackingParams) {
        if (job.content.isSponsored) {
            analytics.sponsoredClick()
        }

        analytics.jobClick(job, trackingParams)

        val currentSearchInputs = searchInputsState.value!!
        navigationEvents.tryEmit(
            ShowJobDetailsEvent(
                job = job,
                trackingParams = trackingParams,
                fromSearch = currentSearchInputs,
                overrideSponsored = job.content.isSponsored
            )
        )
    }

    /**
     * Emits IgnoreEvent only once viewState has left Initial.
     */
    override fun onPermissionDismissed() {
        if (viewState != SearchResultsState.Initial) {
            viewModelScope.launch {
                navigationEvents.tryEmit(IgnoreEvent)
            }
        }
    }

    override fun onSwitchCountryClicked() {
        navigationEvents.tryEmit(SearchResultsEvent.ShowCountrySelectorEvent)
    }

    /**
     * The context is kept, and the page URL is not carried over. onSearchInputsChanged then
     * compares the new site with lastSiteId and shows the site-changed snackbar.
     */
    fun setSiteId(newSiteId: String) {
        val currentInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchParams = currentInputs.searchParams.copy(siteId = newSiteId),
            searchContext = currentInputs.searchContext
        )
    }

    /**
     * The search id is read before runWithLoading clears jobSearch, and without a loaded search
     * this throws IllegalArgumentException. The 300 ms delay holds the loading state before the
     * reload.
     */
    private fun toggleJob(job: Job) {
        val jobSearch = requireNotNull(jobSearch) { "Must have search results if a job in the list was toggled" }
        runWithLoading {
            updateJobSavedInternal(job, jobSearch.id).collect()
            delay(300)
        }
    }

    /**
     * Cancels the previous search so that only the latest inputs run. The flow is collected only
     * to drive the request; its values are ignored, because the screen is updated from
     * observeUpdates.
     */
    private fun loadSearch(inputs: SearchInputs) {
        searchJob?.cancel()

        searchJob = viewModelScope.launch {
            searchInteractor.search(inputs).collect()
        }
    }

    /**
     * Sends the change with no loading state or reload. If no search is loaded, the coroutine
     * throws IllegalArgumentException.
     */
    private fun saveJobInResults(job: Job) {
        viewModelScope.launch {
            val jobSearch = jobSearch ?: throw IllegalArgumentException("Must have search results if a job in the list was toggled")
            updateJobSavedInternal(job, jobSearch.id).collect()
        }
    }

    private fun runPendingAction() {
        // Clearing the field before invoking makes the action run once, and an action that parks a
        // new one is not overwritten.
        val pendingAction = this.pendingLoginAction
        pendingLoginAction = null
        pendingAction?.invoke()
    }

    /**
     * The permission prompt takes precedence, and app rating is checked only when no prompt is
     * due, so each new search emits at most one of the two events.
     */
    private fun checkPNPermission() {
        viewModelScope.launch {
            val showPNPermissionPrompt = shouldShowPNPermissionDialogUseCase()
            if (showPNPermissionPrompt) {
                navigationEvents.tryEmit(ShowPushNotificationPermissionEvent())
            } else if (shouldShowAppRating()) {
                navigationEvents.tryEmit(ShowAppReviewEvent)
            }
        }
    }

    private fun updateSearchInputs(inputs: SearchInputs) {
        // This writes the value just collected, which equals the current one, so the state flow
        // does not emit again.
        searchInputsState.value = inputs
        // One collector of the results at a time
        updatesJob?.cancel()
        updatesJob = viewModelScope.launch {
            searchInteractor.observeUpdates().collect(::onSearchResourceReceived)
        }
    }

    /**
     * Requests the opposite of the job's current saved state for the site in the current inputs.
     * The flow is cold: the save error event and the jobSaved log on a true content result happen
     * only while the caller collects it.
     */
    private suspend fun updateJobSavedInternal(job: Job, searchId: String): Flow<Resource<Boolean>> =
        updateJobSaved.update(
            job.id,
            searchInputsState.value!!.searchParams.siteId,
            searchId,
            !job.userParam.isSaved,
        ).onEach { resource ->
            when (resource) {
                is Resource.ErrorInput -> navigationEvents.tryEmit(ShowSaveJobErrorEvent)
                is Resource.Loading -> Unit
                is Resource.ContentInput -> if (resource.data == true) analytics.jobSaved(job)
            }
        }

    /**
     * Runs the action at once for a signed-in user. Otherwise it parks the action, replacing any
     * earlier one, and asks the screen to authenticate.
     */
    private fun requireLoginThen(reason: AuthReason, action: () -> Unit) {
        if (userRepository.isLoggedIn()) {
            action()
        } else {
            pendingLoginAction = action
            navigationEvents.tryEmit(AuthenticateEvent(reason))
        }
    }

    private fun onPermissionAccepted(isComingFromSaveSearch: Boolean) {
        navigationEvents.tryEmit(
            ShowPushNotificationPermissionEvent(
                isFromSaveSearch = isComingFromSaveSearch,
                isFromRationale = true
            )
        )
        dismissPNPermissionDialog()
    }

    private fun onPermissionRejected() {
        dismissPNPermissionDialog()
    }

    /**
     * Removing the callbacks closes the dialog; nothing happens unless results are shown.
     */
    private fun dismissPNPermissionDialog() {
        (viewState as? SearchResultsState.PaginationState)?.let {
            viewState = it.copy(pnPermissionCallbacks = null)
        }
    }

    /**
     * Ignored when no search is loaded or a request is still active. Otherwise it resets the flag
     * pair, emits the permission event for save search before the request starts, logs the click
     * with page and result count, then hands each result of the save to handleSaveSearchResult.
     */
    override fun saveSearch(clickedButtonPosition: SaveSearchEventBuilder.SaveSearchButtonPosition) {
        val jobSearch = jobSearch ?: return

        // A save search request is already running
        if (saveSearchJob?.isActive == true) {
            return
        }

        saveSearchAndPNPermissionCompleted = saveSearchAndPNPermissionCompleted.copy(
            isSaveSearchCompleted = false,
            isPNPermissionFlowCompleted = false,
        )
        navigationEvents.tryEmit(ShowPushNotificationPermissionEvent(isFromSaveSearch = true))
        analytics.saveSearchClicked(
            searchInputsState.value!!.searchParams,
            clickedButtonPosition,
            jobSearch.pagination.currentPage,
            jobSearch.searchResultItems.size,
        )

        saveSearchJob = viewModelScope.launch {
            saveSearchFromSearchResults(
                searchParams = searchInputsState.value!!.searchParams,
                searchId = jobSearch.trackingParams.searchId,
                sourcePage = SourcePage.SearchResult.value
            ).collect { result ->
                handleSaveSearchResult(result, clickedButtonPosition, jobSearch)
            }
        }
    }

    /**
     * Only content results are handled. RequiresLogin parks a retry that runs after login. Saved
     * logs analytics, marks the save half of the flag pair when the permission is required, and
     * hides the save search card.
     */
    private fun handleSaveSearchResult(
        result: Resource<SaveSearchStatus>,
        position: SaveSearchEventBuilder.SaveSearchButtonPosition,
        jobSearch: JobSearch,
    ) {
        if (result is Resource.ContentInput) {
            val status = result.data
            if (status == SaveSearchStatus.RequiresLogin) {
                requireLoginThen(AuthReason.SaveAlert) {
                    saveSearchAfterLogin(jobSearch)
                }
            } else if (status is SaveSearchStatus.Saved) {
                // Uses the inputs current when the result arrives, but the page and result count
                // of the search captured when the save started.
                analytics.saveSearchResult(
                    searchInputs = searchInputsState.value!!,
                    buttonPosition = position,
                    currentPage = jobSearch.pagination.currentPage,
                    resultCount = jobSearch.searchResultItems.size,
                )

                if (status.isPNPermissionRequired) {
                    saveSearchAndPNPermissionCompleted = saveSearchAndPNPermissionCompleted.copy(
                        isSaveSearchCompleted = true
                    )
                }

                (viewState as? SearchResultsState.PaginationState)?.let {
                    viewState = it.copy(showSaveSearch = false)
                }
            }
        }
    }

    /**
     * Saves again under a loading state and ignores the returned status; runWithLoading then
     * reloads the results.
     */
    private fun saveSearchAfterLogin(jobSearch: JobSearch) {
        runWithLoading {
            saveSearchFromSearchResults(
                searchParams = searchInputsState.value!!.searchParams,
                searchId = jobSearch.trackingParams.searchId,
                sourcePage = SourcePage.SearchResult.value
            ).collect()
        }
    }

    companion object {
        /**
         * Key under which the inputs are stored in the saved state handle.
         */
        private const val STATE_SEARCH_INPUTS = "searchInputs"
    }
}
