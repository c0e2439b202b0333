/*
 * Implements LocalJobsSource by delegating to two stores. Saved queries are read synchronously per
 * site id from QueryDataStore, while the single LocalJobs record is written, observed and cleared
 * through EvleRenDataStore. The record is flattened into its query, calculatedQuery and
 * querySource fields on save and rebuilt from those same three fields on observation. Any field
 * added to LocalJobs must be handled in both places, or it is silently lost.
 */
package app.evleren

import com.dorvodex.android.features.evleren.data.store.EvleRenDataStore
import domain.LocalJobsSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.LocalJobs
import queries.QueryDataStore
import javax.inject.Inject

class EvleRenRepository @Inject constructor(
    private val evleRenDataStore: EvleRenDataStore,
    private val queryDataStore: QueryDataStore,
) : LocalJobsSource {
    override fun getSavedQueries(siteId: String): List<String> {
        return queryDataStore.getQueries(siteId)
    }

    override suspend fun saveEvleRen(jobs: LocalJobs) {
        evleRenDataStore.save(
            query = jobs.query,
            calculatedQuery = jobs.calculatedQuery,
            querySource = jobs.querySource,
        )
    }

    /**
     * Emits null whenever the store holds no data, including after clearEvleRen, so collectors
     * must handle the absent case.
     */
    override fun observeEvleRen(): Flow<LocalJobs?> {
        return evleRenDataStore.observe()
            .map { data ->
                if (data != null) {
                    // A new LocalJobs is built on each emission from the three stored fields.
                    LocalJobs(
                        query = data.query,
                        calculatedQuery = data.calculatedQuery,
                        querySource = data.querySource,
                    )
                } else {
                    null
                }
            }
    }

    override suspend fun clearEvleRen() {
        evleRenDataStore.clear()
    }
}
