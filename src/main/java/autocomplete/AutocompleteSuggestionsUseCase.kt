package autocomplete

import app.jobs.UserRepository
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import dispatchers.AppDispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext
import logging.ClipboardHelper

/**
 * Up to [count] suggestions of a type for a query on the user's site; none when the API can't be
 * reached.
 */
class AutocompleteSuggestionsUseCase @Inject constructor(
    private val service: AutocompleteService,
    private val userRepository: UserRepository,
    private val dispatchers: AppDispatchers,
) {
    suspend operator fun invoke(query: String, type: AutocompleteSuggestion.Type, count: Int): AutocompleteSuggestion {
        // Any failure is logged and gives an empty list, so callers get no exception from the API
        // call.
        val candidates = runCatching {
            withContext(dispatchers.io) {
                service.getSuggestions(type.apiUrlPath, userRepository.getSiteId(), query, count).data.attributes.candidates
            }
        }.onFailure(ClipboardHelper.logger::log).getOrDefault(emptyList())
        // Unlike the repository, this does not trim the candidates to count.
        return AutocompleteSuggestion(type, query, candidates)
    }
}
