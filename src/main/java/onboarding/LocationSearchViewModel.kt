package onboarding

import analytics.OnBoardingAnalyticsHandler
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import autocomplete.AutocompleteSuggestionsUseCase
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import com.dorvodex.android.ng.domain.Country
import app.features.FeatureFlag
import app.features.FeatureManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject
import mapper.SearchUiMapper
import navigation.ScreenAction
import app.session.AppPreferences
import uistate.LocationSearchState

/**
 * ViewModel for the location search step of the onboarding flow.
 *
 * Manages:
 *
 * 1. **Address input state** — tracks the current address query and its search state
 *    via [address] and [state].
 *
 * 2. **Search lifecycle** — debounces keystrokes, cancels in-flight requests,
 *    and maps results to [LocationSearchState] using [SearchUiMapper].
 *
 * 3. **Country change** — restarts the search when the user picks a different country,
 *    using the stored address as the query.
 *
 * 4. **Persistence** — saves the onboarding-completion flag to [appPreferences]
 *    and emits analytics events on finish.
 *
 * @param mapper                     pure mapper handling state transitions
 * @param getAutocompleteSuggestions fetches location suggestions
 * @param appPreferences             persists the onboarding completion flag
 * @param analyticsHandler           emits analytics events for search and completion actions
 * @param featureManager             tells whether feature flags are enabled
 */
class LocationSearchViewModel @Inject constructor(
    private val mapper: SearchUiMapper,
    private val getAutocompleteSuggestions: AutocompleteSuggestionsUseCase,
    private val appPreferences: AppPreferences,
    private val analyticsHandler: OnBoardingAnalyticsHandler,
    private val featureManager: FeatureManager
) : ViewModel() {

    private val _address = mutableStateOf("")
    /**
     * The initial state is built during construction, with this ViewModel passed to the mapper
     * before the other properties are initialised.
     */
    private val _state = mutableStateOf<LocationSearchState>(mapper.initialAddressState(this))

    private var searchJob: Job? = null

    val actions = MutableSharedFlow<ScreenAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** The current address query string, or empty when no search is active. */
    val address
        get() = _address.value

    /** Controls which data the UI displays at each phase of the search lifecycle. */
    val state
        get() = _state.value

    /**
     * Stores the given address, presents the loading state and emits whether
     * the compose search navigation feature is enabled.
     *
     * @param address the new address
     */
    fun onAddressChanged(address: String) {
        // This only stores the text and shows loading; it does not request suggestions.
        _address.value = address
        _state.value = mapper.loadingAddressState(this)

        viewModelScope.launch {
            // The flag is read inside the coroutine, and the result is delivered through the same
            // one-slot, drop-oldest flow as the other actions.
            actions.tryEmit(ScreenAction.FeatureAvailable(featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)))
        }
    }

    /**
     * Emits a [ScreenAction.Close] action.
     */
    fun emitBackAction() {
        actions.tryEmit(ScreenAction.Close)
    }

    /**
     * Clears the address text and sets the state back to loading.
     */
    fun clearAddress() {
        // A pending search would later write suggestions for the old text, so it is cancelled.
        searchJob?.cancel()
        _address.value = ""
        _state.value = mapper.loadingAddressState(this)
    }

    /**
     * Updates state when the user selects a country.
     *
     * If a previous address query exists, clears it and restarts the search
     * with the new country context.
     *
     * @param country the country the user selected
     */
    fun onCountrySelected(country: Country) {
        _state.value = mapper.countrySelectedAddress(state, country.nameRes)
        // The address is cleared before the search. Otherwise searchAddress would see an identical
        // query and return without fetching for the new country.
        if (address.length > 0) {
            val previousAddress = address
            _address.value = ""
            // A delay of 0 refetches immediately, because this is a country change rather than
            // typing.
            searchAddress(previousAddress, debounceDelay = 0)
        }
    }

    /**
     * Tracks the onboarding search-started analytics event.
     */
    fun trackSearchStarted() {
        analyticsHandler.trackSearchStarted()
    }

    /**
     * Tracks the onboarding completed event and persists the completion flag.
     */
    fun completeOnboarding() {
        // The completion event is tracked before the flag is persisted.
        analyticsHandler.trackOnboardingCompleted()
        appPreferences.setOnboardingCompleted(true)
    }

    /**
     * Searches for location suggestions matching [keyword].
     *
     * Skips the search when the input matches the current query (case-insensitive).
     * Cancels any in-flight debounce job and starts a new one with the given delay.
     *
     * @param keyword        the location query string
     * @param debounceDelay  milliseconds to wait before sending the request
     */
    fun searchAddress(keyword: String, debounceDelay: Long = 500L) {
        // A case-insensitive match with the current address, such as "Sydney" and "sydney", starts
        // no search and leaves the state unchanged.
        if (address.equals(keyword, ignoreCase = true)) return

        _address.value = keyword
        _state.value = mapper.loadingAddressState(this)

        // Cancelling first means only the most recent query writes state. A job cancelled during
        // its delay never sends a request.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(debounceDelay)
            val suggestions = getAutocompleteSuggestions(
                query = keyword,
                type = AutocompleteSuggestion.Type.Location,
                count = 10
            )
            // The state is read when the result arrives, so the country change applied earlier is
            // passed into the mapping.
            _state.value = mapper.addressSuggestionsLoaded(state, suggestions)
        }
    }
}
