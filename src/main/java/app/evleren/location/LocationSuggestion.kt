package app.evleren.location

import autocomplete.AutocompleteService
import app.jobs.UserRepository
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import javax.inject.Inject

/** Up to [count] suggestions of [type] for a typed [term] on the user's site; none when the API fails. */
class LocationSuggestion @Inject constructor(
    private val service: AutocompleteService,
    private val userRepository: UserRepository,
) {
    /**
     * The count goes to the API as given. Any failure of the request or the site lookup yields an
     * empty list.
     */
    suspend fun getSuggestions(term: String, type: AutocompleteSuggestion.Type, count: Int): List<String> =
        runCatching { service.getSuggestions(type.apiUrlPath, userRepository.getSiteId(), term, count).data.attributes.candidates }
            .getOrNull().orEmpty()
}
