package onboarding

import analytics.OnBoardingAnalyticsHandler
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvodex.android.ng.domain.Country
import keywords.GetKeywordSuggestionsUseCase
import keywords.GetPopularKeywordsUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject
import mapper.SearchUiMapper
import navigation.ScreenAction
import suggestions.SuggestionItem
import suggestions.SuggestionItemMapper
import uistate.KeywordSearchState

/**
 * ViewModel for the keyword search step of the onboarding flow.
 *
 * Manages two concerns:
 *
 * 1. **Keyword input state** — tracks the selected keyword and its display text via
 *    [keyword] and [keywordText].
 *
 * 2. **Search state during step** — controls what data the UI shows at each phase
 *    of the interaction; see [KeywordSearchState].
 *
 * ## Lifecycle
 * Popular keywords are fetched in `init`. Suggestion searches are debounced
 * by 500 ms by default and cancelled if a new search starts before the previous one completes.
 *
 * @param mapper                pure mapper handling state transitions
 * @param getPopularKeywords    fetches the popular keywords
 * @param getKeywordSuggestions fetches autocomplete suggestions for a keyword query
 * @param analyticsHandler      receives analytics events (e.g., keyword selected)
 */
class KeywordSearchViewModel @Inject constructor(
    private val mapper: SearchUiMapper,
    private val getPopularKeywords: GetPopularKeywordsUseCase,
    private val getKeywordSuggestions: GetKeywordSuggestionsUseCase,
    private val analyticsHandler: OnBoardingAnalyticsHandler
) : ViewModel() {

    private var _keyword by mutableStateOf("")
    private var _keywordText by mutableStateOf("")
    private var _searchState by mutableStateOf<KeywordSearchState>(KeywordSearchState.Idle)

    private var searchJob: Job? = null
    private var popularKeywordsJob: Job? = null

    /** One-time actions emitted to signal parent navigation. */
    val actions = MutableSharedFlow<ScreenAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** The currently selected keyword value, or empty when no keyword is selected. */
    val keyword: String
        get() = _keyword

    /** Display string taken from the popular keywords result. */
    val keywordText: String
        get() = _keywordText

    /** Controls which data the UI displays at each phase of the search lifecycle. */
    val searchState: KeywordSearchState
        get() = _searchState

    init {
        loadPopularKeywords()
    }

    /**
     * Collects popular keywords and maps each result into the search state.
     */
    private fun loadPopularKeywords() {
        popularKeywordsJob?.cancel()
        popularKeywordsJob = viewModelScope.launch {
            // Every emission overwrites both the display text and the search state.
            getPopularKeywords().collect { result ->
                _keywordText = result.text
                _searchState = mapper.popularKeywordsLoaded(this@KeywordSearchViewModel, result.suggestions)
            }
        }
    }

    /**
     * Reloads popular keywords and updates the state for the selected country.
     */
    fun onCountrySelected(country: Country) {
        // The new collector replaces the earlier one. The state set on the next line is replaced
        // once popular keywords emit.
        loadPopularKeywords()
        _searchState = mapper.countrySelectedKeyword(_searchState, country.nameRes)
    }

    /**
     * Handles selection of a popular keyword chip.
     */
    fun onKeywordSelected(position: Int, keyword: String) {
        // The keyword is stored before the state update, and the clear action is emitted last,
        // after analytics.
        _keyword = keyword
        _searchState = mapper.keywordSelected(_searchState, keyword)
        analyticsHandler.trackKeywordSelected(position = position, keyword = keyword)
        emitClearAction()
    }

    /**
     * Searches for keyword suggestions after [waitMillis], skipping a query equal
     * (case-insensitive) to the current keyword.
     */
    fun searchKeyword(keyword: String, waitMillis: Long = 500) {
        // A query equal to the current keyword apart from case, such as "nurse" after "Nurse",
        // starts no new request and keeps the current state.
        if (this.keyword.equals(keyword, ignoreCase = true)) return

        // The keyword is stored before the delay, so a repeat of the same text during the debounce
        // is skipped by the check above.
        _keyword = keyword
        _searchState = mapper.resetKeywordState(this@KeywordSearchViewModel, _searchState)
        // The previous job is cancelled before the new one starts, so only the latest query can
        // write suggestions. A query replaced during its delay never reaches the use case.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(waitMillis)
            // At most 10 suggestions are requested.
            val suggestions = getKeywordSuggestions(query = keyword, count = 10)
            // _searchState is read when the request finishes, so changes made while it was in
            // flight are carried into the result.
            _searchState = mapper.keywordSuggestionsLoaded(
                _searchState,
                SuggestionItemMapper.toItems(suggestions)
            )
        }
    }

    /**
     * Handles selection of a suggestion from the API.
     */
    fun onSuggestionSelected(match: SuggestionItem.Match) {
        _keyword = match.text
        _searchState = mapper.suggestionSelected(_searchState)
        emitClearAction()
    }

    /**
     * Emits a [ScreenAction.Close] action.
     */
    fun emitSearchAction() {
        actions.tryEmit(ScreenAction.Close)
    }

    /**
     * Clears the keyword and resets the search state.
     */
    fun resetSearch() {
        // A suggestion request still in flight would overwrite the reset state.
        searchJob?.cancel()
        _keyword = ""
        _searchState = mapper.resetKeywordState(this, _searchState)
    }

    private fun emitClearAction() {
        actions.tryEmit(ScreenAction.Clear)
    }
}
