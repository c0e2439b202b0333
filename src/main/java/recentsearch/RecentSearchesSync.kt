/*
 * Brings the recent-search store up to date with suspending calls, choosing the work from the
 * store's state. Stale job counts are refreshed for the cached searches, while stale data clears
 * the store and reloads the current user's searches, keeping at most five.
 */
package recentsearch

import app.extensions.subscribeOnIo
import app.session.AppPreferences
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.rx3.awaitFirst
import logging.CrashReport
import app.recent.RecentSearchRepository
import com.dorvodex.android.ng.domain.RecentSearch
import javax.inject.Inject
import searchstore.RecentSearchStore

internal class RecentSearchesSync @Inject constructor(
    private val store: RecentSearchStore,
    private val repository: RecentSearchRepository
) {

    suspend fun refresh() {
        when (store.state()) {
            RecentSearchStore.State.JobCountExpired -> loadRecentSearches()
            RecentSearchStore.State.DataExpired -> reloadRecentSearches()
            RecentSearchStore.State.DataReady -> Unit
        }
    }

    private suspend fun loadRecentSearches() {
        val recentJobs = repository.refreshJobCounts(store.recentSearches()).await()
        store.updateStore(recentJobs)
    }

    private suspend fun reloadRecentSearches() {
        store.invalidate()
        // awaitFirst takes only the first emitted list, so later emissions from the repository
        // never reach the store.
        val recents = repository.getRecentSearches(AppPreferences.currentUserId()).awaitFirst()
        val modified = recents.ensureLength()
        store.updateStore(modified)
    }

    private fun List<RecentSearch>.ensureLength(): List<RecentSearch> {
        return if (size > 5) {
            CrashReport.report("There are more than 5 recent searches in DB", toString())
            // The deletion of the extra rows is subscribed via subscribeOnIo and not awaited, so
            // the store is updated first; for example, 7 rows keep the first 5 and delete the last
            // 2.
            drop(5).let(repository::deleteRecentSearches).subscribeOnIo()
            take(5)
        } else {
            this
        }
    }
}
