package app.evleren.keywords

import autocomplete.AutocompleteService
import app.jobs.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** What people search for most on the user's site; nothing when the API fails. */
class PopularKeywordsUseCase @Inject constructor(
    private val service: AutocompleteService,
    private val userRepository: UserRepository,
) {
    fun execute(): Flow<List<String>> = flow {
        // Any failure, including the site lookup, becomes an empty list. The flow always emits
        // exactly once.
        emit(runCatching { service.getPopularKeywords(userRepository.getSiteId()).data.attributes.keywords }.getOrNull().orEmpty())
    }
}
