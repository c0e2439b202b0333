/*
 * Backs a search form with keyword and location fields. It holds the typed text in Compose state,
 * offers recent searches while the active field is blank, offers debounced autocomplete
 * suggestions once text is typed, and emits search requests on effects. Input arrives through the
 * callbacks in state. Text changes feed queryChannel, which after a pause drives fetchSuggestions,
 * whose result replaces the content. Recent searches come from the store's stream and are held in
 * a field, so an emptied or focused field can show them at once.
 */
package search.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import autocomplete.AutocompleteRepository
import app.jobs.UserRepository
import app.search.params.ContextedSearchParamsStore
import searchstore.RecentSearchStore
import androidx.lifecycle.viewModelScope
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import com.dorvodex.android.ng.domain.RecentSearch
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.rxSingle
import recentsearch.RecentSearchesSync
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

@OptIn(FlowPreview::class)
class SearchViewModel @Inject internal constructor(
    private val autocompleteRepository: AutocompleteRepository,
    private val userRepository: UserRepository,
    searchParamsStore: ContextedSearchParamsStore,
    recentSearchStore: RecentSearchStore,
    recentSearchesSync: RecentSearchesSync,
) : ViewModel() {

    /**
     * Compose state, so composition that reads state through its getter recomposes when either
     * value is replaced. Null content means neither suggestions nor recent searches are shown.
     */
    private val searchFieldsState = mutableStateOf(SearchFieldsState("", ""))
    private val contentState = mutableStateOf<SearchContentState?>(null)

    /**
     * One extra buffer slot with DROP_OLDEST means tryEmit never fails. A newer term replaces an
     * unconsumed older one, which debounce would discard anyway.
     */
    private val queryChannel = MutableSharedFlow<String>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Current field text, kept apart from the Compose state so that each edit can rebuild the
     * whole SearchFieldsState from both fields.
     */
    private var keyword: String = ""
    private var location: String = ""

    /**
     * Last list from the recent search store, mapped to items. It is reused whenever a field is
     * emptied, or focused while blank.
     */
    private var recentSearches: List<SearchContentState.RecentSearches.RecentSearchItem> = emptyList()
    private var autocompleteSuggestions: List<TrendingSearch> = emptyList()
    private var pendingSuggestions = emptyList<Suggestion>()

    /**
     * Only the latest autocomplete request is kept. A new request, an emptied field or a picked
     * suggestion disposes it, so that its answer no longer changes the content.
     */
    private var autocompleteJob: Disposable? = null
    private var recentSearchesJob: Disposable? = null
    private var searchJob: Disposable? = null

    init {
        // The form starts with the stored keyword and location and shows no content until a field
        // is focused or edited.
        val searchParams = searchParamsStore.params.params

        keyword = searchParams.keywords
        location = searchParams.location
        setSearchFieldsState(SearchFieldsState(keyword, location))
        setContentState(null)

        // Each list the store emits replaces the held recent searches.
        recentSearchesJob = recentSearchStore.observeOn(Schedulers.io())
            .subscribe { updateRecentSearches(it) }

        // The held searches get their counts of new jobs, or are loaded first
        viewModelScope.launch { runCatching { recentSearchesSync.refresh() } }
        // Suggestions are asked for only once typing pauses
        viewModelScope.launch {
            // Debounce waits 300 ms after the last term. For example, typing "a", "an", "and" less
            // than 300 ms apart fetches suggestions only for "and".
            queryChannel.debounce(AUTOCOMPLETE_DEBOUNCE_MILLIS).collect(::fetchSuggestions)
        }
    }

    /**
     * The label is the keywords and numberOfNew is the job count. For example, a search for
     * "nurse" with jobCount 4 becomes label "nurse", numberOfNew 4.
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
     * The Rx subscriptions are not tied to viewModelScope, so they are disposed here. The
     * coroutines end with the scope.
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

    /**
     * What the form shows and where its input goes; read in composition, so the form follows each
     * change.
     */
    val state: SearchFormState
        get() = SearchFormState(
            fields = searchFieldsState.value,
            content = contentState.value,
            onKeywordChanged = { onTextChanged(AutocompleteSuggestion.Type.Keywords, it) },
            onLocationChanged = { onTextChanged(AutocompleteSuggestion.Type.Location, it) },
            onSuggestionSelected = ::onSuggestionSelected,
            onRecentSearchSelected = ::onRecentSearchSelected,
            onSearch = ::onSearch,
            onFieldFocused = ::onFieldFocused,
        )

    /**
     * Fed by the two search actions. One buffered slot with DROP_OLDEST means tryEmit always
     * succeeds, and a slow collector sees only the newest pending search. With no collector, a
     * search is dropped.
     */
    private val searches = MutableSharedFlow<SearchInputs>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** The searches the form starts. */
    val effects: SharedFlow<SearchInputs> = searches

    /**
     * The field that last got text, focus or a picked suggestion. fetchSuggestions reads it to
     * tell which field a term belongs to.
     */
    private var activeField = AutocompleteSuggestion.Type.Keywords

    /**
     * Stores the text in the matching field and publishes both fields. It then either shows recent
     * searches for blank text or queues the term for autocomplete.
     */
    private fun onTextChanged(type: AutocompleteSuggestion.Type, text: String) {
        activeField = type
        if (type == AutocompleteSuggestion.Type.Keywords) keyword = text else location = text
        setSearchFieldsState(SearchFieldsState(keyword, location))
        if (text.isBlank()) {
            // An emptied field shows the recent searches again; a suggestion still on its way
            // is dropped
            autocompleteJob?.dispose()
            pendingSuggestions = emptyList()
            setContentState(SearchContentState.RecentSearches(items = recentSearches))
        } else {
            // Only non-blank text is queued for suggestions.
            queryChannel.tryEmit(text)
        }
    }

    /**
     * Focusing a blank field shows recent searches. A field with text keeps whatever content is
     * current.
     */
    private fun onFieldFocused(type: AutocompleteSuggestion.Type) {
        activeField = type
        val text = if (type == AutocompleteSuggestion.Type.Keywords) keyword else location
        if (text.isBlank()) {
            setContentState(SearchContentState.RecentSearches(items = recentSearches))
        }
    }

    /**
     * The field is read when the debounced term arrives, not when the term was typed.
     */
    private fun fetchSuggestions(term: String) {
        val type = activeField
        autocompleteJob?.dispose()
        // Asks for up to MAX_SUGGESTIONS candidates for the user's site. A failure becomes an
        // answer with no candidates, so the content turns into an empty suggestion list rather
        // than an error.
        autocompleteJob = rxSingle { autocompleteRepository.suggestions(userRepository.getSiteId(), type, term, MAX_SUGGESTIONS) }
            .onErrorResumeNext { Single.just(AutocompleteSuggestion(type, term, emptyList())) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { suggestion ->
                pendingSuggestions = suggestion.candidates.take(MAX_SUGGESTIONS).map { Suggestion(suggestion.type, it) }
                // Applied on the main thread. take caps the list at 10 even if the repository
                // returns more.
                setContentState(SearchContentState.Suggestions(pendingSuggestions))
            }
    }

    /**
     * Disposes the in-flight request so that its answer cannot replace the cleared content. It
     * then fills the picked field with the suggestion and hides the content.
     */
    private fun onSuggestionSelected(suggestion: Suggestion) {
        autocompleteJob?.dispose()
        activeField = suggestion.type
        if (suggestion.type == AutocompleteSuggestion.Type.Keywords) keyword = suggestion.text else location = suggestion.text
        setSearchFieldsState(SearchFieldsState(keyword, location))
        setContentState(null)
    }

    /**
     * A recent search reruns its stored params, tagged as coming from the recent-search list on
     * the form.
     */
    private fun onRecentSearchSelected(item: SearchContentState.RecentSearches.RecentSearchItem) {
        searches.tryEmit(SearchInputs(item.searchParams, SearchContext(SourcePage.RecentSearchOnSearchForm)))
    }

    private fun onSearch() {
        // Both fields are trimmed, so "  nurse " searches for "nurse", and a blank field becomes
        // an empty string.
        val params = SearchParams(siteId = userRepository.getSiteId(), keywords = keyword.trim(), location = location.trim())
        searches.tryEmit(SearchInputs(params, SearchContext(SourcePage.SearchForm)))
    }

    /** An autocomplete candidate for one of the fields. */
    data class Suggestion(val type: AutocompleteSuggestion.Type, val text: String)

    /**
     * The form's data and its callbacks, built afresh on every read of state.
     */
    data class SearchFormState(
        val fields: SearchFieldsState,
        val content: SearchContentState?,
        val onKeywordChanged: (String) -> Unit,
        val onLocationChanged: (String) -> Unit,
        val onSuggestionSelected: (Suggestion) -> Unit,
        val onRecentSearchSelected: (SearchContentState.RecentSearches.RecentSearchItem) -> Unit,
        val onSearch: () -> Unit,
        val onFieldFocused: (AutocompleteSuggestion.Type) -> Unit,
    )

    /** A popular search offered before anything is typed. */
    data class TrendingSearch(val keyword: String)

    /**
     * What shows under the fields: autocomplete suggestions or recent searches. The view model
     * uses null for neither.
     */
    sealed class SearchContentState {
        data class Suggestions(val items: List<Suggestion>) : SearchContentState()

        data class RecentSearches(val items: List<RecentSearchItem>) : SearchContentState() {

            data class RecentSearchItem(
                val label: String,
                val numberOfNew: Int,
                val searchParams: SearchParams
            )
        }
    }

    data class SearchFieldsState(val keyword: String, val location: String)

    private companion object {
        /**
         * Pause in typing, in milliseconds, before a term is sent for suggestions.
         */
        const val AUTOCOMPLETE_DEBOUNCE_MILLIS = 300L

        // At most this many suggestions are asked for and shown
        const val MAX_SUGGESTIONS = 10
    }
}
