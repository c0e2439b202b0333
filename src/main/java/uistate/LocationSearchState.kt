package uistate

import androidx.annotation.StringRes

/**
 * What the onboarding location page shows: the location suggestions for what is typed, whether
 * they are loading, and the country they are for.
 */
data class LocationSearchState(
    val suggestions: List<String>,
    val loading: Boolean,
    @StringRes val countryName: Int?,
    val onSuggestionClick: (String) -> Unit,
)
