/*
 * Persists the wizard's choice. The location is added to the site's query history, and it is also
 * saved as the local jobs query together with the chosen category ids. Invoking the class clears
 * that saved query instead.
 */
package app.evleren.domain

import app.jobs.UserRepository
import domain.LocalJobsSource
import javax.inject.Inject
import model.LocalJobs
import queries.QueryDataStore

/** Saves what the location wizard selected, or clears it so that the wizard asks again. */
class UpdateSelections @Inject constructor(
    private val source: LocalJobsSource,
    private val queryDataStore: QueryDataStore,
    private val userRepository: UserRepository,
) {
    suspend fun update(location: String, categoryIds: List<String>) {
        queryDataStore.addQuery(userRepository.getSiteId(), location)
        // The ids ["a", "b"] are joined as "a,b".
        source.saveEvleRen(LocalJobs(query = location, calculatedQuery = categoryIds.joinToString(","), querySource = QUERY_SOURCE))
    }

    suspend operator fun invoke() {
        source.clearEvleRen()
    }

    private companion object {
        const val QUERY_SOURCE = "location_wizard"
    }
}
