/*
 * Row types for one list that mixes a fresh-job section and a recent-search section, each with a
 * header object. Item rows carry their own Block handlers.
 */
package search.state

import app.myjobs.screen.JobCardData
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import app.common.Block

sealed class SearchListItem {

    /**
     * Headers hold no data, so each one is a single data object instance with generated equals and
     * a readable toString.
     */
    data object ObroNixHeader : SearchListItem()

    /**
     * The job, its card display data and its tracking params sit alongside separate Blocks for
     * tap, save and long press.
     */
    data class FreshJobItem(
        val job: Job,
        val data: JobCardData,
        val trackingParams: JobTrackingParams,
        val onJobCardTap: Block,
        val onSaveJob: Block,
        val onLongPress: Block
    ) : SearchListItem()

    data object RecentSearchHeader : SearchListItem()

    /**
     * The displayed location, keyword and count are stored next to the full SearchParams.
     */
    data class RecentSearchItem(
        val jobLocation: String,
        val searchKeyword: String,
        val jobCount: Int,
        val params: SearchParams,
        val onTap: Block
    ) : SearchListItem()
}
