/*
 * Builds the country picker's state from the stored country list and applies the user's choice. At
 * construction the countries are filtered by the saved filter, turned into list items with the
 * current site checked, sorted by display name, and published as a Compose view state. Tapping an
 * item runs the country change in a coroutine, with the list's loading flag on while it runs. The
 * outcome either re-checks the list and emits a finish effect through the LiveData effect channel,
 * or sets a snackbar error that clears itself when dismissed.
 */
package com.dorvodex.android.features.countryselector.presentation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.AppResources
import app.jobs.CountryChangeResult
import app.jobs.CountryChanger
import app.jobs.CountryStore
import app.jobs.UserRepository
import com.dorvodex.android.R
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorActivity.CountrySelectorContract.FilterBy
import com.dorvodex.android.features.countryselector.presentation.view.CountryListItem
import com.dorvodex.android.features.countryselector.presentation.view.CountrySelectorViewState
import com.dorvodex.android.features.countryselector.presentation.view.CountrySelectorViewState.DisplayCountryList
import com.dorvodex.android.features.countryselector.presentation.view.CountrySelectorViewState.Loading
import com.dorvodex.android.ng.domain.Country
import emptystate.EmptyStateConfig
import kotlinx.coroutines.launch
import events.EffectChannel
import javax.inject.Inject

/**
 * Collaborators are injected; the repositories and saved state are used only during construction,
 * so changes to them later do not refresh the list.
 */
class CountrySelectorViewModel @Inject constructor(
    private val resources: AppResources,
    private val changeCountry: CountryChanger,
    countryRepository: CountryStore,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    companion object

    /**
     * Uses ALL when the screen was opened without a filter extra.
     */
    private val filterBy = savedStateHandle.get<FilterBy>("EXTRA_FILTER_BY") ?: FilterBy.ALL

    /**
     * Loading is only the initial value; the init block replaces it before the constructor
     * returns.
     */
    private val viewState = mutableStateOf<CountrySelectorViewState>(Loading)
    /**
     * Null means no snackbar is shown.
     */
    private val snackBarMessage = mutableStateOf<EmptyStateConfig?>(null)
    private val effectChannel = EffectChannel<Effect>()

    /**
     * The view state and snackbar getters read Compose state, so composables that call them
     * recompose when the values change.
     */
    fun getEffects(): LiveData<Effect> = effectChannel
    fun getSnackBarMessage(): EmptyStateConfig? = snackBarMessage.value
    fun getViewState(): CountrySelectorViewState = viewState.value

    init {
        val currentCountrySiteId = userRepository.getSiteId()

        // Only the item whose site id matches the user's current site starts checked, and each
        // item's click handler captures its own Country.
        val countryList = countryRepository.countries
            .filter {
                when (filterBy) {
                    FilterBy.ALL -> true
                    FilterBy.DIRECT_MARKET_SITES -> it.hasQuickApply
                }
            }
            .map { country ->
                CountryListItem(
                    iconRes = country.iconRes,
                    name = resources.getString(country.nameRes),
                    siteId = country.siteId,
                    checked = country.siteId == currentCountrySiteId,
                    onClick = { applyCountryChange(country) }
                )
            }
            .sortedWith(CountryNameComparator())

        // Loading is false here because the list is built synchronously in init.
        setViewState(
            DisplayCountryList(
                items = countryList,
                loading = false
            )
        )
    }

    private fun applyCountryChange(country: Country) {
        // The flag is raised before launching and cleared once the result arrives, whatever the
        // outcome, so the UI can block repeat taps while the change runs.
        setLoading(true)
        viewModelScope.launch {
            val result = changeCountry.updateCountry(country)

            setLoading(false)
            when (result) {
                is CountryChangeResult.Updated -> {
                    // The state is a DisplayCountryList here because init set one and setLoading
                    // only copies it.
                    val state = getViewState() as DisplayCountryList
                    // Re-checks by site id: with A checked and B chosen, A becomes unchecked and B
                    // checked.
                    setViewState(
                        state.copy(
                            items = state.items.map { it.copy(checked = it.siteId == country.siteId) }
                        )
                    )
                    effectChannel.send(Effect.FinishWithNewSiteId(country.siteId))
                }
                is CountryChangeResult.Unchanged -> {
                    // Unchanged still closes the screen, but reports no new site id.
                    effectChannel.send(Effect.Finish)
                }
                is CountryChangeResult.Failed -> {
                    // On failure the list stays open so the user can pick again, and dismissing
                    // the snackbar clears it through onSnackBarMessageDismissed.
                    setSnackBarMessage(
                        EmptyStateConfig(
                            messageResId = R.string.common_error_title,
                            kind = EmptyStateConfig.EmptyStateKind.Error,
                            dismissCallback = ::onSnackBarMessageDismissed)
                    )
                }
            }
        }
    }

    private fun onSnackBarMessageDismissed() = setSnackBarMessage(null)

    private fun setSnackBarMessage(message: EmptyStateConfig?) {
        snackBarMessage.value = message
    }

    private fun setViewState(viewState: CountrySelectorViewState) {
        // The qualified name is needed because the parameter shadows the property.
        this@CountrySelectorViewModel.viewState.value = viewState
    }

    private fun setLoading(loading: Boolean) {
        val state = getViewState()
        // Does nothing while the state is Loading, since only DisplayCountryList carries a loading
        // flag.
        if (state is DisplayCountryList) {
            setViewState(state.copy(loading = loading))
        }
    }

    sealed class Effect {
        object Finish : Effect()
        data class FinishWithNewSiteId(val siteId: String) : Effect()
    }

    /**
     * String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zambia" sorts before
     * "austria".
     */
    class CountryNameComparator : Comparator<CountryListItem> {
        override fun compare(first: CountryListItem, second: CountryListItem): Int =
            first.name.compareTo(second.name)
    }
}
