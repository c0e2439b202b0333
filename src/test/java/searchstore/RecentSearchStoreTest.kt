/*
 * Checks the store's rules in one run: a saved search goes to the front, a repeat replaces its
 * older entry, at most five are kept, and the state goes from DataExpired to DataReady to
 * JobCountExpired, then back on invalidate.
 */
package searchstore

import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.RecentSearch
import org.junit.Assert.assertEquals
import org.junit.Test

class RecentSearchStoreTest {

    private fun search(keywords: String, jobCount: Int = 0) = RecentSearch(SearchParams(keywords = keywords), jobCount)

    @Test
    fun savedSearchesGoFirstWithoutRepeatsAndAtMostFive() {
        val store = RecentSearchStore()
        val seen = mutableListOf<List<String>>()
        store.subscribe { list -> seen.add(list.map { it.searchParams.keywords }) }
        assertEquals(RecentSearchStore.State.DataExpired, store.state())

        store.updateStore(listOf("a", "b", "c", "d", "e").map { search(it) })
        assertEquals(RecentSearchStore.State.DataReady, store.state())
        store.save(search("c", jobCount = 9))
        store.save(search("f"))

        // Trace: a b c d e, then saving c gives c a b d e, then saving f gives f c a b d e, and
        // the cap of five drops e.
        assertEquals(listOf("f", "c", "a", "b", "d"), store.recentSearches().map { it.searchParams.keywords })
        // The moved c carries the jobCount from its save (9), not the 0 it was loaded with.
        assertEquals(9, store.recentSearches()[1].jobCount)
        assertEquals(RecentSearchStore.State.JobCountExpired, store.state())
        assertEquals(listOf("f", "c", "a", "b", "d"), seen.last())

        store.invalidate()
        assertEquals(emptyList<RecentSearch>(), store.recentSearches())
        assertEquals(RecentSearchStore.State.DataExpired, store.state())
    }
}
