/*
 * Exercises the Compose search flow under Robolectric through two host activities. They place the
 * search form and the results screen as the search graph does and pass SearchInputs in the
 * "searchInputs" extra. results() opens a results host and waits for its view model to reach a
 * pagination state, and the tests then read that state rather than the UI. The tests cover a form
 * search, refining by job type with the distance default, paging, saving a search while signed
 * out, and a new search on SearchCoordinator stopping the updates of the one before. Private
 * fields are reached by reflection through field().
 */
package com.dorvodex.android.features.searchresults.presentation

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.search.SearchCoordinator
import app.searchresults.screen.NewSearchResultsScreen
import auth.RequestAuthInterimEvent
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.analytics.behaviour.eventbuilder.SaveSearchEventBuilder.SaveSearchButtonPosition
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchrefine.presentation.RefineScreenViewState.FilterType
import com.dorvodex.android.features.searchrefine.presentation.SearchRefineViewModel
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.view.header.DropDownFilterViewState
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.presentation.activities.BaseActivity
import fetch.FetchResult
import java.time.Clock
import job.UserParam
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import search.ui.SearchViewModel
import searchformui.render
import store.UserParamStore
import theme.PdpaSurface
import testing.awaitMain
import testing.Screens
import testing.ApiRule
import org.junit.ClassRule

/** The search form as the search graph shows it; a search it starts opens the results host. */
class SearchFormHostActivity : BaseActivity() {
    val viewModel: SearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface(isDashboardPage = false) {
                // render gets the state, the one-off effects, a callback that starts the results
                // host with the chosen inputs, and finish to close the form.
                render(viewModel.state, viewModel.effects, { inputs ->
                    startActivity(Intent(this, SearchResultsHostActivity::class.java).putExtra("searchInputs", inputs))
                }, ::finish)
            }
        }
    }
}

/** The results screen as the search graph shows it, its inputs given as the route would give them. */
class SearchResultsHostActivity : BaseActivity() {
    val viewModel: NewSearchResultsViewModel by viewModels()
    /**
     * The screen content does not use it; it is declared here so the refine test gets a refine
     * view model scoped to the same results activity.
     */
    val refine: SearchRefineViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface(isDashboardPage = false) {
                // The trailing lambda passed to the screen is empty.
                NewSearchResultsScreen(viewModel, viewModel.listState, viewModel.viewState, Clock.systemUTC(), remember { SnackbarHostState() }) {}
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    private fun results(inputs: SearchInputs): SearchResultsHostActivity {
        // Uses the same extra key that the form host writes.
        val intent = Intent(app, SearchResultsHostActivity::class.java).putExtra("searchInputs", inputs)
        val activity = screens.open(SearchResultsHostActivity::class.java, intent).get()
        // Returns only after the first page has loaded, so callers can cast viewState right away.
        awaitMain { activity.viewModel.viewState is SearchResultsState.PaginationState }
        return activity
    }

    /**
     * Throws ClassCastException if read while the state is anything other than pagination.
     */
    private val SearchResultsHostActivity.page get() = viewModel.viewState as SearchResultsState.PaginationState

    @Test
    fun formSearchShowsTheJobsOfTheStandIn() {
        val form = screens.open(SearchFormHostActivity::class.java).get()
        compose.onNodeWithTag("keywords").performTextInput("barista")
        compose.onNodeWithTag("search_button").performClick()
        // Runs the main looper so the work from the click, including starting the results host,
        // completes before it is checked.
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(form).nextStartedActivity
        // The started intent carries the inputs the form built; their keywords and source page are
        // checked before a results screen is opened with them.
        val inputs = started.getParcelableExtra<SearchInputs>("searchInputs")!!
        assertEquals("barista", inputs.searchParams.keywords)
        assertEquals(SourcePage.SearchForm, inputs.searchContext.sourcePage)
        val page = results(inputs).page
        val jobs = page.list.filterIsInstance<SearchResultsState.PaginationState.ListItem.JobItem>()
        assertTrue(jobs.isNotEmpty())
        assertTrue(jobs.all { it.viewState.title.contains("Barista", ignoreCase = true) })
    }

    @Test
    fun refineByJobTypeNarrowsTheResultsAndDistanceDefaultsTo50() {
        val all = results(SearchInputs(SearchParams(keywords = "engineer"), SearchContext(SourcePage.SearchForm)))
        // Counts only job rows and leaves out other list items.
        val jobCount = { activity: SearchResultsHostActivity ->
            activity.page.list.count { it is SearchResultsState.PaginationState.ListItem.JobItem }
        }
        val allCount = jobCount(all)
        val dropDowns = all.viewModel.listState.filter.dropDowns
        val distance = dropDowns.single { it.type == DropDownFilterViewState.FilterType.DISTANCE }
        // The dropdown's value is an index into its options, so reading options at that index
        // gives the selected label.
        assertEquals("50 km", distance.options[distance.value])

        val refine = all.refine
        val section = refine.viewState.filters.single { it.filterType == FilterType.DISTANCE }
        assertEquals("50 km", section.filterOptions[section.selectedFilterIndex])
        val jobTypes = refine.viewState.filters.single { it.filterType == FilterType.JOB_TYPE }.filterOptions
        // The option is chosen by the start of its label, so the label may carry more text after
        // "Part time".
        refine.onApplyFilter(FilterType.JOB_TYPE, jobTypes.indexOfFirst { it.startsWith("Part time") })
        val action = runBlocking {
            // UNDISPATCHED starts collecting at once, before onRefine runs, so an event that
            // onRefine emits right away is not missed; the timeout keeps a missing event from
            // hanging the test.
            val next = async(start = CoroutineStart.UNDISPATCHED) { refine.events.first() }
            refine.onRefine()
            withTimeout(1_000) { next.await() }
        } as SearchRefineViewModel.RefineAction.RefineSearch
        assertEquals("Part time", action.searchParams.jobType)
        assertEquals("engineer", action.searchParams.keywords)

        val narrowed = results(SearchInputs(action.searchParams, SearchContext(SourcePage.Facet)))
        // The refined count must be at least one and strictly below the first count; for example,
        // 5 jobs before allows 1 to 4 after.
        assertTrue(jobCount(narrowed) in 1 until allCount)
    }

    @Test
    fun nextPageLoadsTheFollowingJobs() {
        val activity = results(SearchInputs(SearchParams(), SearchContext(SourcePage.SearchForm)))
        val firstIds = activity.page.list.filterIsInstance<SearchResultsState.PaginationState.ListItem.JobItem>().map { it.viewState.id }
        // next is a callback held in the state, and it is invoked directly rather than by
        // scrolling.
        activity.page.links.next!!.invoke()
        // A non-null previous link is taken as the sign that the second page is shown; as? lets
        // other states pass while it loads.
        awaitMain { (activity.viewModel.viewState as? SearchResultsState.PaginationState)?.let { it.links.previous != null } == true }
        val secondIds = activity.page.list.filterIsInstance<SearchResultsState.PaginationState.ListItem.JobItem>().map { it.viewState.id }
        assertTrue(secondIds.isNotEmpty())
        // No id from page one may appear again on page two.
        assertTrue(secondIds.none { it in firstIds })
    }

    @Test
    fun saveSearchSignedOutAsksForSignInAndSavesNothing() {
        val activity = results(SearchInputs(SearchParams(siteId = "sg", keywords = "barista"), SearchContext(SourcePage.SearchForm)))
        val events = mutableListOf<SearchResultsEvent>()
        val collecting = MainScope()
        collecting.launch { activity.viewModel.navigationEvents.collect { events.add(it) } }
        // The collector launched on MainScope runs on the main looper, so idling it here
        // subscribes the collector before saveSearch emits.
        shadowOf(Looper.getMainLooper()).idle()
        activity.viewModel.saveSearch(SaveSearchButtonPosition.Sticky)
        awaitMain { events.any { it is SearchResultsEvent.Authenticate } }
        // Exactly one Authenticate event is allowed, and its reason must be saving an alert.
        assertEquals(RequestAuthInterimEvent.AuthReason.SaveAlert, events.filterIsInstance<SearchResultsEvent.Authenticate>().single().reason)
        // On the server side, no alert may have been stored for user-1 despite the request.
        assertTrue(server.alerts().alerts("user-1").isEmpty())
        // Cancelling the scope stops the collector so it does not outlive the test.
        collecting.cancel()
    }

    @Test
    fun aNewSearchStopsTheEngagementUpdatesOfTheSearchBefore() {
        val activity = results(SearchInputs(SearchParams(keywords = "barista"), SearchContext(SourcePage.SearchForm)))
        // The view model's coordinator is read from its private field, so the test drives the same
        // instance the screen listens to.
        val coordinator = activity.viewModel.field<SearchCoordinator>("searchInteractor")
        val seen = mutableListOf<JobSearch>()
        val collecting = MainScope()
        // Only ContentInput results are kept; other FetchResult kinds are ignored.
        collecting.launch { coordinator.observeUpdates().collect { if (it is FetchResult.ContentInput) seen += it.data } }
        awaitMain { seen.isNotEmpty() }
        // Holds the id of the first barista job; marking this job saved later is what would give
        // the barista search an update.
        val barista = seen.last().searchResultItems.first().job.id
        // The main looper waits while the next search runs, so a slow observer gets its content but not its Loading
        runBlocking { coordinator.search(SearchInputs(SearchParams(keywords = "engineer"), SearchContext(SourcePage.SearchForm))).collect() }
        // Waits until the collector has seen content for the new search.
        awaitMain { seen.last().searchParams.keywords == "engineer" }
        // The store is also reached by reflection, on the coordinator, and it is updated for the
        // barista job.
        coordinator.field<UserParamStore>("userParamStore").update(UserParam(barista, isSaved = true))
        val end = System.currentTimeMillis() + 500
        // A half-second wall-clock wait on the main looper gives any late update time to arrive.
        awaitMain { System.currentTimeMillis() > end }
        // If the old search still received updates, its barista content would be the last one
        // seen.
        assertEquals("engineer", seen.last().searchParams.keywords)
        collecting.cancel()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    companion object {
        /**
         * One ApiRule serves the whole class, and server gives its ApiServer for checks on stored
         * data.
         */
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
