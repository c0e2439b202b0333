/*
 * Keeps recent searches as a JSON list in private SharedPreferences, one key per user id, and adds
 * job counts from one batch API call. Every change goes through write, which reads the current
 * list, applies an update function and stores the result, all under this singleton's lock. Insert,
 * replace and delete act on the signed-in user's list, while getRecentSearches reads whichever id
 * it is given. Searches match by SearchParams equality, so repeating a search moves it to the
 * front instead of duplicating it.
 */
package app.recent

import android.content.Context
import app.jobs.UserRepository
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.recentsearches.data.network.BatchJobCountRequestAttributes
import com.dorvodex.android.features.recentsearches.data.network.BatchJobCountRequestBody
import com.dorvodex.android.features.recentsearches.data.network.RecentSearchService
import com.dorvodex.android.features.search.data.network.Query
import com.dorvodex.android.ng.domain.RecentSearch
import com.dorvodex.android.ng.domain.SearchTimeStamps
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The user's recent searches, newest first, kept on the device per user (signed out has its own
 * list), and the number of jobs listed since each was run, asked from the API in one call.
 */
@Singleton
class RecentSearchRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val service: RecentSearchService,
    private val userRepository: UserRepository,
) {
    /**
     * Only params and timestamps are stored, so job counts are not kept; refreshJobCounts adds
     * them. The null default lets entries stored without timestamps still decode.
     */
    @Serializable
    private data class Entry(val searchParams: SearchParams, val timeStamps: SearchTimeStamps? = null)

    private val preferences = context.getSharedPreferences("recent_searches", Context.MODE_PRIVATE)
    private val serializer = ListSerializer(Entry.serializer())

    /**
     * The new entry goes first, and any entry with equal params is dropped, e.g. [A, B, C] with B
     * inserted becomes [B, A, C].
     */
    fun insert(recentSearch: RecentSearch) = write(userRepository.getUserId()) { entries ->
        listOf(recentSearch.toEntry()) + entries.filter { it.searchParams != recentSearch.searchParams }
    }

    /** Puts [recentSearch] first and drops [old], which the store no longer holds. */
    fun replace(recentSearch: RecentSearch, old: RecentSearch) = write(userRepository.getUserId()) { entries ->
        listOf(recentSearch.toEntry()) + entries.filter { it.searchParams != recentSearch.searchParams && it.searchParams != old.searchParams }
    }

    /**
     * The list is read on each subscription, emitted once, and then the stream completes;
     * undecodable stored JSON surfaces as an error.
     */
    fun getRecentSearches(userId: String?): Observable<List<RecentSearch>> =
        Observable.fromCallable { read(userId).map { RecentSearch(it.searchParams, timeStamps = it.timeStamps) } }

    /**
     * Nothing is removed until the Completable is subscribed.
     */
    fun deleteRecentSearches(recentSearches: List<RecentSearch>): Completable = Completable.fromAction {
        val dropped = recentSearches.map { it.searchParams }
        write(userRepository.getUserId()) { entries -> entries.filter { it.searchParams !in dropped } }
    }

    /**
     * The same searches with the number of jobs each finds that were listed since it last ran.
     */
    fun refreshJobCounts(recentSearches: List<RecentSearch>): Single<List<RecentSearch>> {
        // An empty list short-circuits so the API is not called.
        if (recentSearches.isEmpty()) return Single.just(emptyList())
        // The last access time is sent in epoch seconds, or null when the search has no
        // timestamps, so the count covers jobs since that time.
        val queries = recentSearches.map {
            Query(it.searchParams.keywords, it.searchParams.location, it.searchParams.siteId, it.timeStamps?.lastAccess?.epochSecond)
        }
        return service.getJobCounts(BatchJobCountRequestBody(BatchJobCountRequestAttributes(queries))).map { response ->
            val counts = response.data.attributes.counts
            // Counts are matched by position. If three searches get two counts, the third keeps
            // its previous jobCount; extra counts are ignored.
            recentSearches.mapIndexed { index, search -> search.copy(jobCount = counts.getOrNull(index)?.count ?: search.jobCount) }
        }
    }

    private fun RecentSearch.toEntry() = Entry(searchParams, timeStamps)

    /**
     * A null id maps to "searches_signed_out", so signed-out searches never mix with a user's.
     */
    private fun key(userId: String?) = "searches_" + (userId ?: "signed_out")

    @Synchronized
    private fun read(userId: String?): List<Entry> =
        preferences.getString(key(userId), null)?.let { Json.decodeFromString(serializer, it) }.orEmpty()

    @Synchronized
    private fun write(userId: String?, update: (List<Entry>) -> List<Entry>) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new list.
        preferences.edit().putString(key(userId), Json.encodeToString(serializer, update(read(userId)))).apply()
    }
}
