/*
 * Builds and updates the onboarding keyword and location states. The keyword transitions change
 * only a Ready state and hand any other state back as it is. The exceptions are
 * popularKeywordsLoaded and resetKeywordState, which go through ready() and so always yield a
 * Ready whose click callbacks point at the given view model. Location state is a single type, so
 * its updates are plain copies.
 */
package mapper

import auth.AuthOptionsCallbacks
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import javax.inject.Inject
import onboarding.KeywordSearchViewModel
import onboarding.LocationSearchViewModel
import suggestions.SuggestionItem
import uistate.KeywordSearchState
import uistate.LocationSearchState
import uistate.OnboardingAccountState

/**
 * The onboarding pages' state changes; the view models hand themselves in for the callbacks.
 */
class SearchUiMapper @Inject constructor() {

    fun toAccountState(callbacks: AuthOptionsCallbacks): OnboardingAccountState =
        OnboardingAccountState.SignedOut(callbacks::onSignInClicked, callbacks::onRegisterClicked)

    /**
     * Idle is passed instead of the current state, so the result is a new Ready that holds only
     * the popular keywords, with no country, selection or suggestions.
     */
    fun popularKeywordsLoaded(viewModel: KeywordSearchViewModel, keywords: List<String>): KeywordSearchState =
        ready(viewModel, KeywordSearchState.Idle).copy(popularKeywords = keywords)

    /**
     * A country chosen while the state is not yet Ready is not stored; the state comes back
     * unchanged.
     */
    fun countrySelectedKeyword(state: KeywordSearchState, countryName: Int): KeywordSearchState =
        (state as? KeywordSearchState.Ready)?.copy(countryName = countryName) ?: state

    fun keywordSelected(state: KeywordSearchState, keyword: String): KeywordSearchState =
        (state as? KeywordSearchState.Ready)?.copy(selectedKeyword = keyword, suggestions = emptyList(), loading = false) ?: state

    /** A new query: its suggestions are loading, none is chosen. */
    fun resetKeywordState(viewModel: KeywordSearchViewModel, state: KeywordSearchState): KeywordSearchState =
        ready(viewModel, state).copy(suggestions = emptyList(), selectedKeyword = null, loading = viewModel.keyword.isNotEmpty())

    fun keywordSuggestionsLoaded(state: KeywordSearchState, items: List<SuggestionItem>): KeywordSearchState =
        (state as? KeywordSearchState.Ready)?.copy(suggestions = items, loading = false) ?: state

    fun suggestionSelected(state: KeywordSearchState): KeywordSearchState =
        (state as? KeywordSearchState.Ready)?.copy(suggestions = emptyList(), loading = false) ?: state

    fun initialAddressState(viewModel: LocationSearchViewModel): LocationSearchState =
        LocationSearchState(emptyList(), loading = false, countryName = null, onSuggestionClick = viewModel::onAddressChanged)

    /**
     * Suggestions are cleared, and the spinner shows only for a non-empty address, so clearing the
     * field stops loading; the country is taken from the view model's current state.
     */
    fun loadingAddressState(viewModel: LocationSearchViewModel): LocationSearchState =
        LocationSearchState(emptyList(), loading = viewModel.address.isNotEmpty(), countryName = viewModel.state.countryName,
            onSuggestionClick = viewModel::onAddressChanged)

    fun countrySelectedAddress(state: LocationSearchState, countryName: Int): LocationSearchState =
        state.copy(countryName = countryName)

    fun addressSuggestionsLoaded(state: LocationSearchState, suggestion: AutocompleteSuggestion): LocationSearchState =
        state.copy(suggestions = suggestion.candidates, loading = false)

    /**
     * An existing Ready is returned as it is, keeping its callbacks; any other state is replaced
     * by an empty Ready bound to this view model.
     */
    private fun ready(viewModel: KeywordSearchViewModel, state: KeywordSearchState): KeywordSearchState.Ready =
        state as? KeywordSearchState.Ready ?: KeywordSearchState.Ready(
            popularKeywords = emptyList(),
            suggestions = emptyList(),
            selectedKeyword = null,
            loading = false,
            countryName = null,
            onKeywordClick = viewModel::onKeywordSelected,
            onSuggestionClick = viewModel::onSuggestionSelected,
        )
}
