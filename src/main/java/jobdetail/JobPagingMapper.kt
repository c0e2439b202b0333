/*
 * Turns paged search results into list items for the fresh-job screen and inserts section headers.
 * If UserParamStore holds state for a job, the job's applied flag is rebuilt from that state. The
 * job is then mapped through a non-list-type view state mapper and given tap, save and long-press
 * callbacks into the view model. Recent searches become items that rerun their saved parameters on
 * tap.
 */
package jobdetail

import joblist.JobListStateMapperFactory
import searchresults.SearchResultItem
import app.obronix.ObroNixViewModel
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import search.state.SearchListItem
import search.state.SearchListItem.FreshJobItem
import search.state.SearchListItem.ObroNixHeader
import search.state.SearchListItem.RecentSearchHeader
import search.state.SearchListItem.RecentSearchItem
import store.UserParamStore
import javax.inject.Inject

class JobPagingMapper @Inject constructor(
    private val userParamStore: UserParamStore,
    jobViewStateMapperFactory: JobListStateMapperFactory,
) {
    /**
     * The mapper is created once with isListType = false and shared by every job card this class
     * builds.
     */
    private val jobViewStateMapper = jobViewStateMapperFactory.create(isListType = false)

    private fun buildViewState(
        item: SearchResultItem,
        viewModel: ObroNixViewModel,
    ): SearchListItem {
        return when (item) {
            is SearchResultItem.JobResult -> {
                val job = item.data.job
                // The stored applied flag replaces the result's value only for jobs the store has
                // state for. For example, a job the store marks as applied shows as applied even
                // if the result says otherwise.
                val updatedJob = if (userParamStore.hasStoredState(job.id)) {
                    job.copy(userParam = job.userParam.copy(isApplied = userParamStore.isApplied(job.id)))
                } else {
                    job
                }

                FreshJobItem(
                    job = updatedJob,
                    data = jobViewStateMapper.toUiModel(updatedJob),
                    trackingParams = item.data.trackingParams,
                    onJobCardTap = {
                        viewModel.openJobDetail(updatedJob.id, item.data.trackingParams)
                    },
                    onSaveJob = {
                        viewModel.onSaveJob(updatedJob.id, item.data.trackingParams)
                    },
                    onLongPress = { viewModel.copyJobUrl(updatedJob) },
                )
            }

            is SearchResultItem.RecentSearchResult -> {
                val searchParams = item.data.searchParams
                RecentSearchItem(
                    jobLocation = searchParams.location,
                    searchKeyword = searchParams.keywords,
                    jobCount = item.data.jobCount,
                    params = searchParams,
                    onTap = {
                        viewModel.handleSearch(searchParams)
                    },
                )
            }
        }
    }

    fun mapPagingData(
        viewModel: ObroNixViewModel,
        pagingData: PagingData<SearchResultItem>,
    ): PagingData<SearchListItem> {
        // Section headers go before the first recent search and before the first fresh job
        return pagingData.map { buildViewState(it, viewModel) }.insertSeparators { before, after ->
            when {
                before == null && after is RecentSearchItem -> RecentSearchHeader
                before == null && after is FreshJobItem -> ObroNixHeader
                // For [recent, recent, job, job], RecentSearchHeader goes at the start and
                // ObroNixHeader goes between the last search and the first job. A job followed by
                // a recent search gets no header.
                before is RecentSearchItem && after is FreshJobItem -> ObroNixHeader
                else -> null
            }
        }
    }
}
