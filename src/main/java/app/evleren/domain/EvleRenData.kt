package app.evleren.domain

import app.evleren.model.SavedQuery
import domain.LocalJobsSource
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The saved local jobs query, as it changes; null while none is saved. */
class EvleRenData @Inject constructor(private val source: LocalJobsSource) {
    /**
     * Empty ids are dropped, e.g. "12,,5" gives ["12", "5"].
     */
    fun savedQueryChanges(): Flow<SavedQuery?> = source.observeEvleRen().map { jobs ->
        jobs?.let { SavedQuery(it.query, it.calculatedQuery.split(",").filter(String::isNotEmpty)) }
    }
}
