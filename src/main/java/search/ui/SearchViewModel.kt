package search.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.autocomplete.AutocompleteRepository
import app.jobs.UserRepository
import app.search.params.ContextedSearchParamsStore
import searchstore.RecentSearchStore
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.RecentSearch
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Holds search screen state in Compose state holders; owns three Rx subscriptions that are all
 * disposed in onCleared.
 */
class SearchViewModel (
    private val autocompleteRepository: AutocompleteRepository,
    private val userRepository: UserRepository,
    searchParamsStore: ContextedSearchParamsStore,
    recentSearchStore: RecentSearchStore
) : ViewModel() {

    private val searchFieldsState = mutableStateOf(SearchFieldsState("", ""))
    private val contentState = mutableStateOf<SearchContentState?>(null)

    /**
     * Keeps only the latest query: with one extra slot and DROP_OLDEST, tryEmit never suspends or
     * fails, and a newer query replaces an unconsumed older one.
     */
    private val queryChannel = MutableSharedFlow<String>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var keyword: String = ""
    private var location: String = ""

    private var recentSearches: List<SearchContentState.RecentSearches.RecentSearchItem> = emptyList()
    private var autocompleteSuggestions: List<TrendingSearch> = emptyList()
    private var pendingSuggestions = emptyList<Suggestion>()

    private var autocompleteJob: Disposable? = null
    private var recentSearchesJob: Disposable? = null
    private var searchJob: Disposable? = null

    /**
     * Fields start from the stored search params, and content starts null so recent searches are
     * not shown until content state is set elsewhere.
     */
    init {
        val searchParams = searchParamsStore.params.params

        keyword = searchParams.keywords
        location = searchParams.location
        setSearchFieldsState(SearchFieldsState(keyword, location))
        setContentState(null)

        // The subscription lives until onCleared, so updates can arrive at any time after
        // construction.
        recentSearchesJob = recentSearchStore.observeOn(Schedulers.io())
            .subscribe { updateRecentSearches(it) }
    }

    /**
     * Always caches the mapped list, so a later switch to recent searches shows current data even
     * if it was not on screen when the update came.
     */
    private fun updateRecentSearches(recentSearches: List<RecentSearch>) {
        this.recentSearches = recentSearches.map { search ->
            SearchContentState.RecentSearches.RecentSearchItem(
                label = search.searchParams.keywords,
                numberOfNew = search.jobCount,
                searchParams = search.searchParams
            )
        }

        // Only refresh the list while recent searches are being shown
        if (getContentState() is SearchContentState.RecentSearches) {
            setContentState(SearchContentState.RecentSearches(items = this.recentSearches))
        }
    }

    /**
     * Disposing before super.onCleared stops late emissions from writing state on a cleared
     * ViewModel; null jobs are skipped.
     */
    override fun onCleared() {
        recentSearchesJob?.dispose()
        autocompleteJob?.dispose()
        searchJob?.dispose()
        super.onCleared()
    }

    fun setSearchFieldsState(state: SearchFieldsState) {
        searchFieldsState.value = state
    }

    fun getContentState(): SearchContentState? = contentState.value

    fun setContentState(state: SearchContentState?) {
        contentState.value = state
    }

    sealed class SearchContentState {
        data class RecentSearches(val items: List<RecentSearchItem>) : SearchContentState() {

            data class RecentSearchItem(
                val label: String,
                val numberOfNew: Int,
                val searchParams: SearchParams
            )
        }
    }

    /**
     * Both fields are plain text; empty strings mean nothing entered.
     */
    data class SearchFieldsState(val keyword: String, val location: String)
}
