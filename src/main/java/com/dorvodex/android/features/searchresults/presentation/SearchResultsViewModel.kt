/*
 * Runs the job search results screen. It holds the Compose view state and search form state, turns
 * the SearchResultsActions callbacks into new SearchInputs, and sends one-off navigation and
 * prompt events through a shared flow. The SearchInputs LiveData from the saved state is the hub:
 * every assignment to it goes through onSearchInputsUpdated, which remaps the form, stores the
 * params and starts a search, unless the inputs only repeat the page already shown. Results arrive
 * from the interactor's observed flow in onSearchResourceReceived, which keeps the JobSearch and
 * facets, writes the current page URL back into the inputs and maps the view state. Actions that
 * need a login wait in pendingAction until the user-id flow emits, and the save-search flow
 * reports completion only after both the save and the notification permission flow have finished.
 */
package com.dorvodex.android.features.searchresults.presentation

import Lj.r
import Lj.y
import actions.DialogActions
import actions.SearchResultsActions
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder
import com.dorvodex.android.analytics.impression.Impression
import com.dorvodex.android.analytics.impression.Snapshot
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SourcePage
import facets.Facets
import app.features.FeatureFlag
import app.features.FeatureManager
import jobsearchstore.JobSearchStore
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import login.LoginPrompt
import mapper.SearchResultsViewStateMapper
import network.Resource
import notifications.AppNotificationManager
import paramsstore.SearchParamsStore
import retrofit2.HttpException
import savedjobs.UpdateJobSaved
import searchform.InlineFilterState
import searchform.SearchFormState
import shared.CopyExternalUrlToClipboardUseCase
import app.jobs.UserRepository
import tracking.ImpressionAttribute
import tracking.SearchResultsAnalytics
import usecase.SaveSearchFromSearchResults
import usecase.SavedSearchCardIndexCalculator
import usecase.SearchInteractor
import usecase.ShouldShowAppRating
import usecase.ShouldShowPNPermissionDialogUseCase
import kotlin.properties.Delegates

/**
 * The SavedStateHandle supplies the "SEARCH_STATE" LiveData, so the current SearchInputs come back
 * when the ViewModel is recreated from saved state.
 */
class SearchResultsViewModel(
    private val analytics: SearchResultsAnalytics,
    private val paramsStore: SearchParamsStore,
    private val jobSearchStore: JobSearchStore,
    private val updateJobSaved: UpdateJobSaved,
    private val saveSearchFromSearchResults: SaveSearchFromSearchResults,
    private val searchInteractor: SearchInteractor,
    private val shouldShowAppRating: ShouldShowAppRating,
    private val viewStateMapper: SearchResultsViewStateMapper,
    private val userRepository: UserRepository,
    private val savedSearchCardIndexCalculator: SavedSearchCardIndexCalculator,
    private val shouldShowPNPermissionDialogUseCase: ShouldShowPNPermissionDialogUseCase,
    private val copyExternalUrlToClipboardUseCase: CopyExternalUrlToClipboardUseCase,
    private val notificationManager: AppNotificationManager,
    private val featureManager: FeatureManager,
    savedStateHandle: SavedStateHandle
) : ViewModel(), SearchResultsActions {

    /**
     * Starts as Loading and is replaced by mapper output on every search resource; save-search
     * loading and the permission dialog are patched in with copy, and only while the state is
     * Content.
     */
    var viewState by mutableStateOf<SearchResultsViewState>(SearchResultsViewState.Loading)

    /**
     * Built from empty params and facets so the form has a value before any inputs exist; the
     * mapper gets this ViewModel as the second argument.
     */
    override var listState: SearchFormState by mutableStateOf(
        viewStateMapper.mapSearchForm(this, SearchParams.empty(), Facets.empty())
    )

    /**
     * Both flags must be true before SaveSearchFlowCompleted is sent. Callers always assign a new
     * copy, because changing a field in place would not trigger the observable delegate below.
     */
    data class SaveSearchAndPermissionStatus(
        var isSaveSearchCompleted: Boolean = false,
        var isPNPermissionFlowCompleted: Boolean = false
    )

    /**
     * Runs after every assignment. Example: the save finishes first, giving (true, false), and
     * nothing happens; the permission flow then gives (true, true), so the event is emitted and
     * both flags are reset.
     */
    private var saveSearchAndPNPermissionCompleted: SaveSearchAndPermissionStatus by Delegates.observable(
        SaveSearchAndPermissionStatus()
    ) { _, _, newValue ->
        if (newValue.isSaveSearchCompleted && newValue.isPNPermissionFlowCompleted) {
            events.tryEmit(SearchResultsEvent.SaveSearchFlowCompleted)
            // This reassignment enters the observer again, but with both flags false it emits
            // nothing.
            saveSearchAndPNPermissionCompleted = saveSearchAndPNPermissionCompleted.copy(
                isSaveSearchCompleted = false,
                isPNPermissionFlowCompleted = false
            )
        }
    }

    /**
     * No replay and one spare buffer slot with DROP_OLDEST, so tryEmit never suspends and never
     * fails. An event sent while nobody collects is lost, and if several events queue up before a
     * slow collector takes them, the oldest ones are dropped.
     */
    var events = MutableSharedFlow<SearchResultsEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
        private set

    /**
     * The value stays null until inputs are first set, and most methods below read it with !!, so
     * they require a search to have been set up already.
     */
    private val searchInputsState: MutableLiveData<SearchInputs> =
        savedStateHandle.getLiveData("SEARCH_STATE")

    /**
     * The last successful result. Null means the next success counts as a first page, and it also
     * stops the origin-URL check in onSearchInputsUpdated from skipping a search.
     */
    private var jobSearch: JobSearch? = null
    private var searchJob: kotlinx.coroutines.Job? = null
    private var saveSearchJob: kotlinx.coroutines.Job? = null
    /**
     * Null until the first inputs arrive, so the first update never sends KeywordsChanged.
     */
    private var lastKeywords: String? = null
    private var facets: Facets = Facets.empty()
    /**
     * Holds at most one action; a later requireLoginThen call replaces any action still waiting.
     */
    private var pendingAction: (() -> Unit)? = null

    companion object {}

    init {
        // Runs the action that was waiting for a login
        viewModelScope.launch {
            userRepository.observeUserId().y().r().collect { invokePendingAction() }
        }

        // Every resource the interactor publishes, Loading and Error included, goes through
        // onSearchResourceReceived.
        viewModelScope.launch {
            searchInteractor.observeSearchResults().collect(::onSearchResourceReceived)
        }

        // observeForever delivers an existing value as soon as it is registered, so inputs
        // restored from saved state start a search straight away.
        searchInputsState.observeForever(::onSearchInputsUpdated)
    }

    fun updateSiteId(newSiteId: String) {
        // Keeps the search context and replaces only siteId; the assignment triggers a new search
        // through the observer.
        val searchInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchInputs.searchParams.copy(siteId = newSiteId),
            searchInputs.searchContext
        )
    }

    fun onSearchRefined(refinedSearchInputs: SearchInputs) {
        // Clearing the stored result makes the refined search's first success count as a first
        // page, so the prompt check runs again.
        jobSearch = null
        searchInputsState.value = refinedSearchInputs
    }

    private fun onSearchInputsUpdated(searchInputs: SearchInputs) {
        val oldKeywords = lastKeywords
        // Example: keywords go from "nurse" to "nurse", so no event is sent; from "nurse" to
        // "driver", KeywordsChanged is sent with the current site id.
        if (oldKeywords != null && oldKeywords != searchInputs.searchParams.keywords) {
            events.tryEmit(SearchResultsEvent.KeywordsChanged(userRepository.getSiteId()))
        }
        lastKeywords = searchInputs.searchParams.keywords
        viewModelScope.launch {
            // Uses the facets currently held, which can belong to the previous search until new
            // results arrive and remap the form.
            listState = viewStateMapper.mapSearchForm(
                this@SearchResultsViewModel,
                searchInputs.searchParams,
                facets
            )
        }
        // The params are saved before the early return below, so inputs that do not start a search
        // are still stored.
        paramsStore.save(ContextedSearchParams(searchInputs.searchParams, searchInputs.searchContext))
        // onSearchResourceReceived writes the page URL back into the inputs, which calls this
        // method again. When that URL matches the page already stored, the return stops the same
        // page from being searched a second time.
        if (searchInputs.originUrl != null) {
            if (searchInputs.originUrl == jobSearch?.pagination?.currentPageUrl) {
                return
            }
        }
        startSearch(searchInputs)
    }

    private fun startSearch(searchInputs: SearchInputs) {
        // Cancelling the previous search means only the newest inputs keep loading. collect() with
        // no arguments drains the flow and discards its values here.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            searchInteractor.search(searchInputs).collect()
        }
    }

    /**
     * Clears the stored result and shows Loading, runs block, then assigns the captured inputs
     * again. Because jobSearch is now null, the origin-URL check cannot match, so a fresh search
     * always starts.
     */
    private fun reloadAfter(block: suspend () -> Unit) {
        viewModelScope.launch {
            jobSearch = null
            // Read before block runs, so the reload uses the inputs that were current when it
            // began.
            val searchInputs = searchInputsState.value!!
            viewState = viewStateMapper.mapResults(this@SearchResultsViewModel, Resource.Loading())
            block()
            searchInputsState.value = searchInputs
        }
    }

    private fun onSearchResourceReceived(resource: Resource<JobSearch>) {
        if (resource is Resource.Success) {
            var firstPage = true
            val oldJobSearch = jobSearch
            if (oldJobSearch != null) {
                // A success whose id differs from the stored result is treated as a new search;
                // one with the same id is not.
                firstPage = oldJobSearch.id != resource.data?.id
            }
            // Stored before the inputs are updated below, so the re-entrant onSearchInputsUpdated
            // sees this page's URL and skips the search.
            jobSearch = resource.data!!
            jobSearchStore.save(resource.data)
            val searchInputs = searchInputsState.value!!
            // The copy changes only originUrl and keeps the existing params and context.
            searchInputsState.value = searchInputs.copy(
                originUrl = resource.data!!.pagination.currentPageUrl
            )
            facets = resource.data!!.facets
            // Remaps the form right away with the new result's facets.
            listState = viewStateMapper.mapSearchForm(this, searchInputs.searchParams, facets)
            if (firstPage) {
                checkSaveSearchPrompt()
            }
        }
        // Every resource is mapped; saved-search card positions are worked out only for a Success,
        // and an empty list is passed otherwise.
        viewState = viewStateMapper.mapResults(
            this,
            resource,
            if (resource is Resource.Success) {
                savedSearchCardIndexCalculator.calculate(resource.data!!)
            } else {
                emptyList()
            }
        )
    }

    private fun checkSaveSearchPrompt() {
        viewModelScope.launch {
            // The notification permission request takes priority; the app rating is checked only
            // when no permission request is sent.
            if (shouldShowPNPermissionDialogUseCase.shouldShow()) {
                events.tryEmit(SearchResultsEvent.RequestNotificationPermission())
                return@launch
            }
            if (shouldShowAppRating.shouldShow()) {
                events.tryEmit(SearchResultsEvent.ShowAppRating)
            }
        }
    }

    override fun onResetFiltersClicked() {
        val searchInputs = searchInputsState.value!!
        // Sorting, radius, salary, job type and date fall back to the defaults of the latest
        // facets, freshness becomes AllJobs and quickApply false; keywords and the other fields
        // are kept by copy.
        val resetFilters = searchInputs.searchParams.copy(
            salary = facets.defaultSalaryType,
            distance = facets.defaultRadius,
            sorting = facets.defaultSorting,
            jobType = facets.defaultJobType,
            freshness = SearchFreshness.AllJobs,
            date = facets.defaultDatePosted,
            quickApply = false
        )
        searchInputsState.value = SearchInputs(
            resetFilters,
            SearchContext(SourcePage.InlineFilterReset)
        )
    }

    override fun onInlineFilterSelected(filterType: InlineFilterState.FilterType, position: Int) {
        // Unlike most actions here, this one returns quietly when there are no inputs.
        val searchInputs = searchInputsState.value ?: return
        val facets = facets
        val searchParams = searchInputs.searchParams

        // position must be a valid index into the facet list for the chosen type. Example:
        // DISTANCE with position 2 sets distance to facets.radii[2].value and uses the
        // InlineFilterDistance context.
        val (newSearchParams, context) = when (filterType) {
            InlineFilterState.FilterType.JOB_TYPE ->
                searchParams.copy(jobType = facets.jobTypes[position].value) to
                    SearchContext(SourcePage.InlineFilterJobType)
            InlineFilterState.FilterType.DISTANCE ->
                searchParams.copy(distance = facets.radii[position].value) to
                    SearchContext(SourcePage.InlineFilterDistance)
            InlineFilterState.FilterType.SALARY ->
                searchParams.copy(salary = facets.salaryTypes[position].value) to
                    SearchContext(SourcePage.InlineFilterSalary)
            InlineFilterState.FilterType.DATE ->
                searchParams.copy(date = facets.datesPosted[position].value) to
                    SearchContext(SourcePage.InlineFilterDate)
        }
        searchInputsState.value = SearchInputs(newSearchParams, context)
    }

    override fun onRelatedSearchClicked(searchParams: SearchParams) {
        // A related search is new, so its first success is treated as a first page.
        jobSearch = null
        searchInputsState.value = SearchInputs(
            searchParams,
            SearchContext(SourcePage.RelatedSearchOnSerp)
        )
    }

    override fun onPreviousPageClicked(url: String) {
        // Only originUrl changes; if it equals the current page URL, the observer skips the
        // search.
        val searchInputs = searchInputsState.value!!
        searchInputsState.value = searchInputs.copy(originUrl = url)
    }

    override fun onNextPageClicked(url: String) {
        val searchInputs = searchInputsState.value!!
        searchInputsState.value = searchInputs.copy(originUrl = url)
    }

    override fun onShowNewJobsClicked() {
        // NewJobs carries the timestamps of the stored result, or null when there is none.
        val searchInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchInputs.searchParams.copy(
                freshness = SearchFreshness.NewJobs(jobSearch?.timeStamps)
            ),
            SearchContext(SourcePage.Freshness)
        )
    }

    override fun onQuickApplyToggled(quickApply: Boolean) {
        val searchInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchInputs.searchParams.copy(quickApply = quickApply),
            SearchContext(SourcePage.InlineFilterQuickApply)
        )
        // Remaps the form from the value just assigned, with no wait for the coroutine the
        // observer launches.
        listState = viewStateMapper.mapSearchFormForInputs(this, searchInputsState.value!!)
    }

    override fun onSaveJobClicked(job: Job) {
        // Ignored unless results are shown.
        if (viewState !is SearchResultsViewState.Content) {
            return
        }
        // Only a job that is not yet saved is tracked as a save click.
        if (!job.userParam.isSaved) {
            analytics.trackSaveJobClicked(job)
        }
        // A logged-in user saves without a reload. Otherwise, after login, the job is saved and
        // the results are reloaded.
        if (userRepository.isLoggedIn()) {
            saveJob(job)
        } else {
            requireLoginThen(LoginPrompt.Reason.SaveJob) { saveJobAndRefresh(job) }
        }
    }

    override fun onSaveSearchClicked(clickedButtonPosition: SaveSearchEventBuilder.SaveSearchButtonPosition) {
        // Needs a stored result and ignores clicks while a save is still running.
        val searchResult = jobSearch ?: return
        if (saveSearchJob?.isActive == true) {
            return
        }

        // Both flags are reset so that completion flags from an earlier save cannot combine with
        // this one.
        saveSearchAndPNPermissionCompleted = saveSearchAndPNPermissionCompleted.copy(
            isSaveSearchCompleted = false,
            isPNPermissionFlowCompleted = false
        )
        events.tryEmit(SearchResultsEvent.RequestNotificationPermission(true))
        analytics.trackSaveSearchClicked(
            searchInputsState.value!!.searchParams,
            clickedButtonPosition,
            searchResult.pagination.currentPage,
            searchResult.searchResultItems.size
        )
        saveSearchJob = viewModelScope.launch {
            saveSearchFromSearchResults.save(
                searchInputsState.value!!.searchParams,
                searchResult.trackingParams.searchId,
                SourcePage.SearchResult.value
            ).collect { resource ->
                if (resource is Resource.Success) {
                    val result = resource.data
                    // The retry after login runs inside a reload and drains its results, so that
                    // path neither tracks success nor sets the completion flag.
                    if (result == SaveSearchFromSearchResults.Result.LoginRequired) {
                        requireLoginThen(LoginPrompt.Reason.SaveAlert) {
                            reloadAfter {
                                saveSearchFromSearchResults.save(
                                    searchInputsState.value!!.searchParams,
                                    searchResult.trackingParams.searchId,
                                    SourcePage.SearchResult.value
                                ).collect()
                            }
                        }
                    } else if (result is SaveSearchFromSearchResults.Result.Saved) {
                        analytics.trackSaveSearchSucceeded(
                            searchInputsState.value!!,
                            clickedButtonPosition,
                            searchResult.pagination.currentPage,
                            searchResult.searchResultItems.size
                        )
                        // Only a completed save sets its flag; the completion event still waits
                        // for onNotificationPermissionFlowCompleted.
                        if (result.completed) {
                            saveSearchAndPNPermissionCompleted =
                                saveSearchAndPNPermissionCompleted.copy(isSaveSearchCompleted = true)
                        }
                        val state = viewState
                        if (state is SearchResultsViewState.Content) {
                            // Clears the loading marker only if the state is still Content.
                            viewState = state.copy(isSaveSearchLoading = false)
                        }
                    }
                }
            }
        }
    }

    override fun onShowAllJobsClicked() {
        val searchInputs = searchInputsState.value!!
        searchInputsState.value = SearchInputs(
            searchInputs.searchParams.copy(freshness = SearchFreshness.AllJobs),
            SearchContext(SourcePage.Freshness)
        )
    }

    override fun onCopyUrlClicked(job: Job) {
        viewModelScope.launch {
            copyExternalUrlToClipboardUseCase.execute(job)
        }
    }

    fun onNotificationPermissionFlowCompleted() {
        // If the save has already completed, this assignment makes the observer emit
        // SaveSearchFlowCompleted.
        saveSearchAndPNPermissionCompleted =
            saveSearchAndPNPermissionCompleted.copy(isPNPermissionFlowCompleted = true)
    }

    override fun onEditSearchClicked() {
        analytics.trackSearchFormOpened(Screen.SearchResults)
        viewModelScope.launch {
            // The event carries whether the Compose search form flag is enabled, plus true.
            events.tryEmit(
                SearchResultsEvent.OpenSearchForm(featureManager.isEnabled(FeatureFlag.SEARCH_FORM_COMPOSE), true)
            )
        }
    }

    override fun onErrorActionClicked(throwable: JoraException) {
        // An HTTP cause opens the search form so the user can change the query. Any other error
        // retries the current inputs through startSearch directly, which skips the params save and
        // the origin-URL check.
        if (throwable.cause is HttpException) {
            analytics.trackSearchFormOpened(Screen.SearchResults)
            viewModelScope.launch {
                events.tryEmit(
                    SearchResultsEvent.OpenSearchForm(featureManager.isEnabled(FeatureFlag.SEARCH_FORM_COMPOSE), true)
                )
            }
        } else {
            startSearch(searchInputsState.value!!)
        }
    }

    /**
     * For each attribute, the view item at attribute.index is looked up; only job cards matched to
     * a stored result item by job id become impressions, and a snapshot is tracked only when at
     * least one impression was built.
     */
    override fun dispatchImpressions(
        appSessionId: Long,
        attributes: List<ImpressionAttribute>,
        pageTotal: Int
    ) {
        val impressions = ArrayList<Impression>()
        attributes.map { attribute ->
            val item = (viewState as? SearchResultsViewState.Content)?.items?.getOrNull(attribute.index)
            if (item is SearchResultsViewState.Content.Item.JobCard) {
                val card = item.card
                val searchResultItem = jobSearch?.searchResultItems?.first { result ->
                    card.jobId == result.job.id
                }
                if (searchResultItem != null) {
                    val (job, trackingParams) = searchResultItem
                    impressions.add(
                        Impression(
                            SourcePage.SearchResult,
                            job,
                            trackingParams,
                            attribute.positionType,
                            attribute.visiblePosition,
                            attribute.position
                        )
                    )
                }
            }
        }
        if (impressions.isNotEmpty()) {
            analytics.trackImpressions(Snapshot(appSessionId, pageTotal, impressions))
        }
    }

    override fun onFiltersClicked() {
        // Filters open only once the state has left Loading.
        if (viewState != SearchResultsViewState.Loading) {
            viewModelScope.launch {
                events.tryEmit(SearchResultsEvent.OpenFilters)
            }
        }
    }

    override fun onJobClicked(job: Job, trackingParams: JobTrackingParams) {
        // A sponsored job is tracked twice, once with the sponsored event and once with the
        // general job click.
        if (job.content.isSponsored) {
            analytics.trackSponsoredJobClicked()
        }
        analytics.trackJobClicked(job, trackingParams)
        val searchInputs = searchInputsState.value!!
        events.tryEmit(
            SearchResultsEvent.OpenJobDetails(job, trackingParams, searchInputs, job.content.isSponsored)
        )
    }

    fun updateNotificationSettings() {
        notificationManager.updateNotificationSettings()
    }

    fun loadPreviousPage() {
        // Back goes to the previous page when one exists; otherwise NavigateBack is sent. The !!
        // relies on hasPreviousPage meaning the URL is set.
        val pagination = jobSearch?.pagination
        if (pagination != null && pagination.hasPreviousPage) {
            onPreviousPageClicked(pagination.previousPageUrl!!)
        } else {
            events.tryEmit(SearchResultsEvent.NavigateBack)
        }
    }

    override fun onSearchTipsClicked() {
        events.tryEmit(SearchResultsEvent.ShowSearchTips)
    }

    fun showNotificationPermissionDialog(fromSaveSearch: Boolean) {
        // The dialog is shown only over Content; confirming sends the permission request and
        // dismisses the dialog, and cancelling only dismisses it.
        val currentSearchResult = viewState as? SearchResultsViewState.Content
        if (currentSearchResult != null) {
            viewState = currentSearchResult.copy(
                notificationPermissionDialog = DialogActions(
                    {
                        events.tryEmit(SearchResultsEvent.RequestNotificationPermission(fromSaveSearch, true))
                        dismissOverlay()
                    },
                    { dismissOverlay() }
                )
            )
        }
    }

    private fun dismissOverlay() {
        val state = viewState
        if (state is SearchResultsViewState.Content) {
            viewState = state.copy(notificationPermissionDialog = null)
        }
    }

    private fun invokePendingAction() {
        val action = pendingAction
        // Cleared before the call, so the action runs once, and an action that calls
        // requireLoginThen again can leave a new one waiting.
        pendingAction = null
        action?.invoke()
    }

    private fun requireLoginThen(reason: LoginPrompt.Reason, action: () -> Unit) {
        // A logged-in user gets the action at once, with no login event.
        if (userRepository.isLoggedIn()) {
            action()
        } else {
            pendingAction = action
            events.tryEmit(SearchResultsEvent.RequireLogin(reason))
        }
    }

    private fun saveJob(job: Job) {
        viewModelScope.launch {
            // A stored result is required; without one the coroutine fails with
            // IllegalArgumentException.
            val searchResult = jobSearch
                ?: throw IllegalArgumentException("Must have search results if a job in the list was toggled")
            saveJobToggle(job, searchResult.id).collect()
        }
    }

    private fun saveJobAndRefresh(job: Job) {
        // Checked synchronously, before the reload shows Loading.
        val searchResult = jobSearch
            ?: throw IllegalArgumentException("Must have search results if a job in the list was toggled")
        reloadAfter {
            saveJobToggle(job, searchResult.id).collect()
            // The reload's new search starts 300 ms after the toggle flow has finished.
            delay(300L)
        }
    }

    private suspend fun saveJobToggle(job: Job, searchResultId: String): Flow<Resource<Boolean>> {
        // Asks for the opposite of the job's current saved flag, using the keywords from the
        // current inputs. The onEach effects run only while a caller collects the returned flow:
        // an Error sends ShowSaveJobError, and a Success with true tracks the job as saved.
        return updateJobSaved.update(
            job.id,
            searchInputsState.value!!.searchParams.keywords,
            searchResultId,
            !job.userParam.isSaved
        ).onEach { resource ->
            when (resource) {
                is Resource.Error -> events.tryEmit(SearchResultsEvent.ShowSaveJobError)
                is Resource.Loading -> Unit
                is Resource.Success -> if (resource.data == true) {
                    analytics.trackJobSaved(job)
                }
            }
        }
    }
}
