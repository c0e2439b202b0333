/*
 * Robolectric tests of two search-form rules: how many recent searches are kept, and when keyword
 * suggestions are requested. Each test instance starts a stub API server and sets its URL as a
 * system property before Retrofit is built; the @After method stops it. The first test fills the
 * device repository with seven searches and checks what a sync leaves in the store. The second
 * types three keywords quickly into a view model backed by a recording fake autocomplete service,
 * then checks when the request goes out and how many suggestions are shown.
 */
package search.ui

import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.di3.ApiModule
import testing.awaitMain
import app.recent.RecentSearchRepository
import app.search.params.ContextedSearchParamsStore
import autocomplete.AutocompleteRepository
import autocomplete.AutocompleteResponse
import autocomplete.AutocompleteService
import autocomplete.PopularKeywordsResponse
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.recentsearches.data.network.RecentSearchService
import com.dorvodex.android.ng.domain.RecentSearch
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import recentsearch.RecentSearchesSync
import searchstore.RecentSearchStore
import stubs.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class SearchFormRulesTest {
    /**
     * The URL is set here, before the retrofit field below is built.
     */
    private val server = ApiServer.start().also { System.setProperty("dorvodex.api.url", it.baseUrl()) }
    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
    private val retrofit = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(), it.provideGson()) }
    private val userRepository = app.generatedComponent().userRepository()
    private val repository = RecentSearchRepository(app, retrofit.create(RecentSearchService::class.java), userRepository)
    /**
     * A fresh store for each test instance. The sync writes the trimmed list into it.
     */
    private val store = RecentSearchStore()

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dorvodex.api.url")
    }

    @Test
    fun recentSearchesAreCappedAtFiveAndGetTheirNewJobCounts() = runBlocking {
        // Inserted oldest first, so barista is the newest.
        listOf("cook", "nurse", "driver", "cleaner", "teacher", "engineer", "barista").forEach {
            repository.insert(RecentSearch(SearchParams(keywords = it)))
        }
        val sync = RecentSearchesSync(store, repository)
        sync.refresh()
        // Newest first and five kept, barista through driver. cook and nurse, the two oldest, are
        // dropped.
        assertEquals(listOf("barista", "engineer", "teacher", "cleaner", "driver"), store.recentSearches().map { it.searchParams.keywords })
        // The two oldest are taken off the device as well
        awaitMain { repository.getRecentSearches(null).blockingFirst().size == 5 }

        // engineer is saved again without a job count. The refresh below must set its jobCount to
        // 7.
        store.save(RecentSearch(SearchParams(keywords = "engineer")))
        sync.refresh()
        assertEquals(7, store.recentSearches().single { it.searchParams.keywords == "engineer" }.jobCount)
    }

    @Test
    fun suggestionsWaitForTypingToPauseAndAreCapped() {
        val asked = mutableListOf<String>()
        val service = object : AutocompleteService {
            override suspend fun getSuggestions(type: String, siteId: String, term: String, count: Int): AutocompleteResponse {
                asked.add(term)
                // Each request is answered with fifteen suggestions built from the term, 'bar 1'
                // to 'bar 15' for bar, which is more than the view model shows.
                return AutocompleteResponse(AutocompleteResponse.Data(AutocompleteResponse.Attributes(term, (1..15).map { "$term $it" })))
            }

            // Fails the test if popular keywords are ever requested.
            override suspend fun getPopularKeywords(siteId: String): PopularKeywordsResponse = error("not asked")
        }
        val viewModel = SearchViewModel(AutocompleteRepository(service), userRepository, ContextedSearchParamsStore(), store, RecentSearchesSync(store, repository))
        listOf("b", "ba", "bar").forEach { viewModel.state.onKeywordChanged(it) }
        // 100 ms after the last keystroke no request has gone out, so requests wait for typing to
        // pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(asked.isEmpty())
        // After 400 ms in all the wait is over. Only the last term, bar, is asked for, so b and ba
        // were dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitMain { viewModel.state.content is SearchViewModel.SearchContentState.Suggestions }
        assertEquals(listOf("bar"), asked)
        // Fifteen suggestions were answered and ten are shown.
        assertEquals(10, (viewModel.state.content as SearchViewModel.SearchContentState.Suggestions).items.size)
        // Cleared as its screen would clear it, so its subscriptions end with the test
        ViewModelStore().apply { put("form", viewModel) }.clear()
    }
}
