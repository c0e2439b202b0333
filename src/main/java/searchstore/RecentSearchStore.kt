package searchstore

import com.dorvodex.android.ng.domain.RecentSearch
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the user's recent searches in memory, newest first, at most five, and emits the list to
 * its subscribers whenever it changes.
 */
@Singleton
class RecentSearchStore @Inject constructor() : Observable<List<RecentSearch>>() {

    /**
     * DataExpired: the list must be loaded again; JobCountExpired: the list is held but its job
     * counts are out of date; DataReady: nothing to do.
     */
    enum class State {
        DataExpired,
        JobCountExpired,
        DataReady,
    }

    /**
     * Starts with an empty list, so every new subscriber gets a value at once.
     */
    private val subject = BehaviorSubject.createDefault<List<RecentSearch>>(emptyList())
    private var searches: List<RecentSearch> = emptyList()
    /**
     * Starts expired, so the first use loads the list.
     */
    private var state = State.DataExpired

    @Synchronized
    fun state(): State = state

    @Synchronized
    fun recentSearches(): List<RecentSearch> = searches

    /** Replaces the list with the one loaded or refreshed, which is then up to date. */
    @Synchronized
    fun updateStore(recentSearches: List<RecentSearch>) {
        state = State.DataReady
        publish(recentSearches)
    }

    /**
     * Puts a search just run at the top. An earlier search with the same parameters is dropped, and
     * so is the oldest beyond five. Its job count is not known yet.
     */
    @Synchronized
    fun save(recentSearch: RecentSearch) {
        val others = searches.filter { it.searchParams != recentSearch.searchParams }
        // Only a ready list becomes JobCountExpired. An expired list stays expired because it is
        // loaded again anyway.
        if (state == State.DataReady) state = State.JobCountExpired
        // With five held, a sixth distinct search drops the oldest. Saving one already held moves
        // it to the top and keeps the size.
        publish((listOf(recentSearch) + others).take(MAX_SEARCHES))
    }

    /** Drops the held searches, so they are loaded again on next use. */
    @Synchronized
    fun invalidate() {
        state = State.DataExpired
        publish(emptyList())
    }

    private fun publish(recentSearches: List<RecentSearch>) {
        searches = recentSearches
        // Emitted while the caller holds the lock, so subscribers get lists in the order they were
        // set.
        subject.onNext(recentSearches)
    }

    override fun subscribeActual(observer: Observer<in List<RecentSearch>>) {
        // Subscribers attach to the subject and get the latest list first.
        subject.subscribe(observer)
    }

    private companion object {
        const val MAX_SEARCHES = 5
    }
}
