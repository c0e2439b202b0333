package app.evleren.domain

import app.evleren.view.LocationCategory
import app.jobs.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The job categories of the user's site, none selected; none at all when the API can't be had. */
class FetchCategories @Inject constructor(
    private val service: LocalJobsService,
    private val userRepository: UserRepository,
) {
    /** Waits for the API's answer. */
    fun execute(): List<LocationCategory> = runBlocking(Dispatchers.IO) {
        // Blocks the calling thread until the call on IO ends. Any failure, network or parse,
        // yields an empty list, the same as a site with no categories.
        runCatching { service.getCategories(userRepository.getSiteId()).data }.getOrDefault(emptyList())
            .map { LocationCategory(id = it.id, name = it.attributes.name, jobCount = it.attributes.count, isSelected = false) }
    }
}
