/*
 * Turns job-search fetch results and search facets into UI state for a search results screen.
 * mapResource is the entry point: error and loading results map directly, and content goes to
 * mapSearchResults, which builds either a paged job list or an empty-state view. buildFacetsState
 * builds the search header and its four filter dropdowns, and updateSearchInputs copies the
 * quick-apply flag into the current list state. Each click handler built here is a lambda that
 * forwards to the SearchResultsCallbacks passed into that call, so the produced state keeps a
 * reference to that callback.
 */
package searchresults.mapper

import app.jobs.CountryStore
import app.jobs.UserRepository
import com.dorvodex.android.R
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState
import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState
import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState.FilterType
import com.dorvodex.android.features.searchresults.presentation.view.header.FilterViewState
import com.dorvodex.android.features.searchresults.presentation.view.header.SearchHeaderViewState
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SearchParamsType
import config.ConfigRepository
import app.features.FeatureFlag
import app.features.FeatureManager
import facets.SearchFacets
import joblist.JobListStateMapperFactory
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import fetch.FetchResult
import search.ui.SearchResultsCallbacks

class SearchResultsMapper @Inject constructor(
    private val countryRepository: CountryStore,
    private val userRepository: UserRepository,
    jobViewStateMapperFactory: JobListStateMapperFactory,
    private val configRepository: ConfigRepository,
    private val featureManager: FeatureManager,
) {

    /**
     * Created once per mapper with the argument false, and reused for every job row this instance
     * maps.
     */
    private val jobViewStateMapper = jobViewStateMapperFactory.create(false)
    /**
     * runBlocking blocks the constructing thread until the flag is read. The value is then fixed
     * for this instance, so a later flag change does not affect jobCount.
     */
    private val showJobCount = runBlocking { featureManager.isEnabled(FeatureFlag.SHOW_JOB_COUNT) }

    /**
     * Builds the dropdowns in a fixed order: job type, date, distance, salary. Each value is an
     * index into options, and it lines up because options is mapped from the same list. For
     * distance, values [10, 25, 50, 100] with nothing selected give index 2. With no 50 and
     * nothing selected, indexOfLast gives -1, which is coerced to 0.
     */
    private fun buildFilterGroups(
        facets: SearchFacets,
        onApplyFilter: (FilterType, Int) -> Unit,
    ): List<DropDownFilterViewState> {
        // indexOfFirst returns -1 when nothing is selected, and coerceAtLeast(0) turns that into
        // the first option. An empty facet list also yields 0, although there are no options.
        val jobTypeGroup = DropDownFilterViewState(
            onApplyFilter = onApplyFilter,
            value = facets.jobTypes.indexOfFirst { it.selected }.coerceAtLeast(0),
            type = FilterType.JOB_TYPE,
            options = facets.jobTypes.map { it.label },
        )
        val dateGroup = DropDownFilterViewState(
            onApplyFilter = onApplyFilter,
            value = facets.dates.indexOfFirst { it.selected }.coerceAtLeast(0),
            type = FilterType.DATE,
            options = facets.dates.map { it.label },
        )
        // The first selected option wins; otherwise the last option with value 50 is preselected
        val distanceGroup = DropDownFilterViewState(
            onApplyFilter = onApplyFilter,
            value = (
                facets.distances.indexOfFirst { it.selected }.takeIf { it >= 0 }
                    ?: facets.distances.indexOfLast { it.value.toInt() == 50 }
                ).coerceAtLeast(0),
            type = FilterType.DISTANCE,
            options = facets.distances.map { it.label },
        )
        val salaryGroup = DropDownFilterViewState(
            onApplyFilter = onApplyFilter,
            value = facets.salaries.indexOfFirst { it.selected }.coerceAtLeast(0),
            type = FilterType.SALARY,
            options = facets.salaries.map { it.label },
        )
        return listOf(jobTypeGroup, dateGroup, distanceGroup, salaryGroup)
    }

    /**
     * A non-empty item list produces a PaginationState. An empty list produces a ViewState.
     */
    @Suppress("MaxLineLength")
    private fun mapSearchResults(
        callback: SearchResultsCallbacks,
        search: JobSearch,
        saveSearchIndexes: List<Int>,
        facets: List<*>,
    ): SearchResultsState = if (search.searchResultItems.isNotEmpty()) {
        // The list is mutable so that search-header rows can be inserted afterwards. Each
        // JobItem's lambdas capture their own result item.
        val list = search.searchResultItems
            .map {
                SearchResultsState.PaginationState.ListItem.JobItem(
                    viewState = jobViewStateMapper.toUiModel(it.job),
                    onJobClicked = { onJobClicked(callback, it.job, it.trackingParams) },
                    onJobSaveClicked = { onJobSaveClicked(callback, it.job) },
                    onJobLongPressed = { onJobLongPressed(callback, it.job) },
                )
            }
            .toMutableList<SearchResultsState.PaginationState.ListItem>()
        // A null link means no previous-page control. The handler reads previousPageUrl only when
        // clicked, so it depends on that URL being present whenever hasPreviousPage is true.
        val previousLink =
            if (search.pagination.hasPreviousPage) {
                { onPreviousPageClicked(callback, search) }
            } else {
                null
            }
        // Same rule as the previous link: nextPageUrl must be present whenever hasNextPage is
        // true.
        val nextLink =
            if (search.pagination.hasNextPage) {
                { onNextPageClicked(callback, search) }
            } else {
                null
            }
        val links = SearchResultsState.PaginationState.PageLinks(previous = previousLink, next = nextLink)

        // The indexes are positions among the job rows only, and each insert shifts later rows by
        // one, so offset adds the number of headers already inserted. For indexes [2, 5] over ten
        // jobs, headers land at 2 and 6, i.e. before the third and sixth jobs. This relies on the
        // indexes being ascending, and index + offset must not exceed the list size or add throws.
        if (saveSearchIndexes.isNotEmpty()) {
            var offset = 0
            saveSearchIndexes.forEach { index ->
                list.add(
                    index + offset,
                    SearchResultsState.PaginationState.ListItem.SearchHeader(
                        keyword = search.searchParams.keywords,
                        location = search.searchParams.location,
                        onClick = ::noOpAction,
                    ),
                )
                offset += 1
            }
        }

        // jobCount is null when the flag is off. Exactly one freshness option is enabled: AllJobs
        // when the freshness is AllJobs, and NewJobs for any other freshness. showSaveSearch is
        // false only for a logged-in user whose search is already saved.
        SearchResultsState.PaginationState(
            jobCount = if (showJobCount) search.pagination.totalJobs else null,
            freshnessOptions = listOf(
                SearchResultsState.PaginationState.FreshnessOption(
                    labelResId = R.string.search_results_freshness_all_jobs,
                    onClick = callback::onFreshnessAllJobs,
                    enabled = search.searchParams.freshness == SearchFreshness.AllJobs,
                ),
                SearchResultsState.PaginationState.FreshnessOption(
                    labelResId = R.string.search_results_freshness_new_jobs,
                    onClick = callback::onFreshnessNewJobs,
                    enabled = search.searchParams.freshness != SearchFreshness.AllJobs,
                ),
            ),
            list = list,
            links = links,
            relatedSearches = search.relatedSearches.map {
                // Each related-search lambda captures its own params and passes them back on
                // click.
                buildRelatedSearchItem(it) { onRelatedSearchClicked(callback, it) }
            },
            showSaveSearch = !userRepository.isLoggedIn() || !search.isSaved,
        )
    } else {
        // An empty result list, not an error, lands here. The switch-country prompt shows only
        // when there are other countries to switch to, using the user's country name.
        SearchResultsState.ViewState(
            if (countryRepository.hasMultipleCountries) {
                // The arguments are positional: the user's country name resource, then the switch
                // handler. The second ViewState argument is always null on this path.
                SearchResultsState.ViewState.SwitchCountryState(
                    countryNameRes = userRepository.getCountry().nameRes,
                    callback::onSwitchCountryClicked,
                )
            } else {
                null
            },
            null,
        )
    }

    /**
     * Wires the header's refine, clear and quick-apply controls straight to the callback. All four
     * dropdowns share onFilterSelected, which receives the filter type and the chosen index.
     */
    private fun buildFilterViewState(
        searchParams: SearchParams,
        facets: SearchFacets,
        callback: SearchResultsCallbacks,
    ): FilterViewState = FilterViewState(
        onRefineSearchClicked = callback::openRefineSearch,
        onClearClicked = callback::resetFilters,
        onQuickApplyClicked = callback::onQuickApplyChanged,
        quickApplySelected = searchParams.quickApply,
        dropDowns = buildFilterGroups(facets, callback::onFilterSelected),
    )

    /**
     * LocationOnly searches show the location with the related label. Every other type shows the
     * keywords with the quick-search label.
     */
    private fun buildRelatedSearchItem(params: SearchParams, onClick: () -> Unit) = when (params.type) {
        SearchParamsType.LocationOnly ->
            SearchResultsState.PaginationState.RelatedSearchItem(
                title = params.location,
                labelResId = R.string.search_results_related,
                onClick = onClick,
            )

        else -> SearchResultsState.PaginationState.RelatedSearchItem(
            title = params.keywords,
            labelResId = R.string.search_results_quick_search,
            onClick = onClick,
        )
    }

    /**
     * Returns a copy of callback.listState in which only the filter's quickApplySelected changes.
     * The callback's own state is not modified here.
     */
    fun updateSearchInputs(
        callback: SearchResultsCallbacks,
        searchInputs: SearchInputs,
    ) = callback.listState.let { currentState ->
        currentState.copy(
            filter = currentState.filter.copy(quickApplySelected = searchInputs.searchParams.quickApply),
        )
    }

    /**
     * The header's keyword and location come from the same params that set the filter's
     * quick-apply state.
     */
    fun buildFacetsState(
        viewModel: SearchResultsCallbacks,
        searchParams: SearchParams,
        facets: SearchFacets,
    ) = SearchHeaderViewState(
        keyword = searchParams.keywords,
        location = searchParams.location,
        filter = buildFilterViewState(searchParams, facets, viewModel),
    )

    /**
     * The default empty index list inserts no header rows. A ContentInput must carry non-null
     * data, because the !! throws otherwise.
     */
    fun mapResource(
        callback: SearchResultsCallbacks,
        resource: FetchResult<JobSearch>,
        saveSearchIndexes: List<Int> = emptyList(),
    ): SearchResultsState = when (resource) {
        is FetchResult.ErrorInput -> SearchResultsState.Error(resource.error.mapToErrorType())
        is FetchResult.Loading -> SearchResultsState.Loading
        is FetchResult.ContentInput -> mapSearchResults(
            callback = callback,
            search = resource.data!!,
            saveSearchIndexes = saveSearchIndexes,
            facets = configRepository.getSearchFilterOptions(),
        )
    }

    /**
     * Used as the search-header row's onClick, so tapping that row does nothing.
     */
    private fun noOpAction() = Unit

    /**
     * These forwarders keep the row lambdas short, and each passes its arguments unchanged to one
     * callback method.
     */
    private fun onJobClicked(callback: SearchResultsCallbacks, job: Job, params: JobTrackingParams) {
        callback.onJobClicked(job, params)
    }

    private fun onJobSaveClicked(callback: SearchResultsCallbacks, job: Job) {
        callback.toggleSaveJob(job)
    }

    /**
     * A long press on a job row copies that job's link.
     */
    private fun onJobLongPressed(callback: SearchResultsCallbacks, job: Job) {
        callback.copyJobLink(job)
    }

    /**
     * The page URL is read at click time from the JobSearch captured when the state was mapped.
     */
    @Suppress("UnsafeCallOnNullableType")
    private fun onPreviousPageClicked(callback: SearchResultsCallbacks, search: JobSearch) {
        callback.onPageUrlChanged(search.pagination.previousPageUrl!!)
    }

    @Suppress("UnsafeCallOnNullableType")
    private fun onNextPageClicked(callback: SearchResultsCallbacks, search: JobSearch) {
        callback.onPageUrlChanged(search.pagination.nextPageUrl!!)
    }

    private fun onRelatedSearchClicked(callback: SearchResultsCallbacks, params: SearchParams) {
        callback.onRelatedSearchSelected(params)
    }
}
