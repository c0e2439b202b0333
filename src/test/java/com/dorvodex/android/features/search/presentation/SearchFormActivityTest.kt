/*
 * Drives the legacy view-based search form under Robolectric, against the API that one ApiRule
 * provides for the whole class. One test follows the activity-result round trip from
 * SearchActivity to SearchFormActivity and back. It then waits for the view model of
 * SearchResultsFragment to reach a pagination state whose jobs match the keywords. Other tests
 * check the feedback dialog on the results, that a failing suggestion request raises no Rx error,
 * and how the candidate list switches between recent searches and suggestions as the keywords
 * change. Helpers type into fields and flatten the visible list rows into strings.
 */
package com.dorvodex.android.features.search.presentation

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di3.ApiModule
import app.recent.RecentSearchRepository
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.R
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.recentsearches.data.network.RecentSearchService
import com.dorvodex.android.features.searchresults.presentation.NewSearchResultsViewModel
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchResultsEvent
import com.dorvodex.android.features.searchresults.presentation.SearchResultsFragment
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState
import com.dorvodex.android.ng.domain.RecentSearch
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import io.reactivex.plugins.RxJavaPlugins
import testing.ApiRule
import testing.Screens
import testing.awaitMain

@RunWith(RobolectricTestRunner::class)
class SearchFormActivityTest {
    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * setText replaces the field's text and fires its text watchers, as typing would.
     */
    private fun Activity.type(field: Int, text: String) = findViewById<EditText>(field).setText(text)

    /**
     * Only rows currently attached as children are read, so items scrolled out of view are not
     * seen. A row that is not itself a TextView is cast to ViewGroup, and only its direct TextView
     * children are read.
     */
    private fun RecyclerView.texts(): List<String> = (0 until childCount).map { getChildAt(it) }.flatMap { row ->
        if (row is TextView) listOf(row.text.toString())
        else (0 until (row as android.view.ViewGroup).childCount).mapNotNull { (row.getChildAt(it) as? TextView)?.text?.toString() }
    }

    @Test
    fun legacyFormReturnsItsSearchAndTheResultsShowTheStandInsJobs() {
        val search = screens.open(SearchActivity::class.java, SearchActivity.intentForScreen(app, Screen.Home)).get()
        // SearchActivity starts an activity for result on its own when it opens. That first
        // request is awaited and taken off the queue, so the next request read is the form's.
        awaitMain { shadowOf(search).peekNextStartedActivityForResult() != null }
        shadowOf(search).nextStartedActivityForResult
        // The form SearchActivity opens when SEARCH_FORM_COMPOSE is off
        search.launchSearchForm(useCompose = false)
        val request = shadowOf(search).nextStartedActivityForResult
        assertEquals(SearchFormActivity::class.java.name, request.intent.component!!.className)

        val form = screens.open(SearchFormActivity::class.java, request.intent).get()
        form.type(R.id.keywords_field, "barista")
        form.findViewById<View>(R.id.search_button).performClick()
        awaitMain { form.isFinishing }
        // The result is read back through the form's own contract, the same way the launching
        // screen parses it.
        val result = SearchFormActivity.SearchFormResultContract().parseResult(shadowOf(form).resultCode, shadowOf(form).resultIntent)!!
        assertEquals("barista", result.params.keywords)
        assertEquals(SourcePage.SearchForm, result.context.sourcePage)

        // Hands the form's result to SearchActivity as if the form had returned; the results
        // fragment is expected to appear after this.
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        awaitMain { search.supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name) != null }
        val fragment = search.supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name)!!
        // ViewModelProvider on the fragment returns the instance the fragment already holds, so
        // this state is the one on screen.
        val results = ViewModelProvider(fragment)[NewSearchResultsViewModel::class.java]
        awaitMain { results.viewState is SearchResultsState.PaginationState }
        val jobs = (results.viewState as SearchResultsState.PaginationState).list.filterIsInstance<SearchResultsState.PaginationState.ListItem.JobItem>()
        assertTrue(jobs.isNotEmpty())
        assertTrue(jobs.all { it.viewState.title.contains("Barista", ignoreCase = true) })

        // The form opened again over the results and cancelled leaves the results shown
        search.launchSearchForm(useCompose = false)
        // A cancelled result with no data must leave SearchActivity open.
        shadowOf(search).receiveResult(shadowOf(search).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertFalse(search.isFinishing)
    }

    @Test
    fun legacyResultsTellOfTheJobAlertWhenFeedbackIsAsked() {
        val inputs = SearchInputs(SearchParams(keywords = "barista"), SearchContext(SourcePage.SearchForm))
        val search = screens.open(SearchActivity::class.java, SearchActivity.intentForInputs(app, inputs)).get()
        awaitMain { search.supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name) != null }
        val fragment = search.supportFragmentManager.findFragmentByTag(SearchResultsFragment::class.java.name)!!
        val events = ViewModelProvider(fragment)[NewSearchResultsViewModel::class.java].navigationEvents
        // The test waits for a collector first, because an event emitted before anyone collects
        // could be lost.
        awaitMain { events.subscriptionCount.value > 0 }
        events.tryEmit(SearchResultsEvent.ShowFeedbackEvent)
        awaitMain { ShadowDialog.getLatestDialog() != null }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        // The dialog title is found by the appcompat alert title id and compared with the app's
        // string.
        assertEquals(app.getString(R.string.job_alert_saved_title), title.text.toString())
    }

    @Test
    fun aFailedSuggestionRequestLeavesTheFormAsItIs() {
        // Rx errors that reach no subscriber go to the global handler; collecting them shows
        // whether the failed request escaped the form's own handling.
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        val form = screens.open(SearchFormActivity::class.java).get()
        // The API goes away, as without a network: every call fails
        api.server.stop()
        try {
            form.type(R.id.keywords_field, "bar")
            // The wait ends on the first error or after two seconds, so a form that stays quiet
            // passes only after the full wait.
            val end = System.currentTimeMillis() + 2_000
            awaitMain { errors.isNotEmpty() || System.currentTimeMillis() > end }
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // The global handler is reset, and the shared rule's before() is called again, because
            // this test stopped the server that later tests in the class use.
            RxJavaPlugins.reset()
            api.before()
        }
    }

    @Test
    fun recentSearchesShowWhileTheKeywordsAreEmptyAndSuggestionsWhileTyping() {
        // A recent search is stored before the form opens, through a repository built from the
        // same ApiModule chain and the app's user repository, so the form starts with it.
        val retrofit = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(), it.provideGson()) }
        RecentSearchRepository(app, retrofit.create(RecentSearchService::class.java), app.generatedComponent().userRepository())
            .insert(RecentSearch(SearchParams(keywords = "nurse")))
        val form = screens.open(SearchFormActivity::class.java).get()
        val list = form.findViewById<RecyclerView>(R.id.candidate_list)
        // While the keywords are empty, the list shows recent searches.
        awaitMain { list.texts().any { it.contains("nurse", ignoreCase = true) } }

        form.type(R.id.keywords_field, "bar")
        // Typing switches the list to suggestions, and none of the visible rows may still show the
        // recent search.
        awaitMain { list.texts().any { it.startsWith("Barista") } }
        assertTrue(list.texts().none { it.contains("nurse", ignoreCase = true) })

        // Clearing the keywords brings the recent searches back.
        form.type(R.id.keywords_field, "")
        awaitMain { list.texts().any { it.contains("nurse", ignoreCase = true) } }
    }

    companion object {
        /**
         * A class rule, so one API serves every test here; the suggestion test stops it and calls
         * before() to bring it back.
         */
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
