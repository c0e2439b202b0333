/*
 * Gives a paging flow whose source fetches fixed-size pages from the matches service, numbered
 * from 1. It turns each page into search result items tagged as on-platform matches and writes
 * each job's content to the content store before paging receives the page. Any failure other than
 * cancellation becomes an error result, which paging can retry from.
 */
package matching

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.jobs.SearchResultItem
import app.jobs.UserRepository
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.myjobs.data.network.MyJobsService
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import relatedjobs.toResultItems
import store.JobContentStore
import store.UserParamStore

/**
 * The user's on-platform matches, a page at a time: the jobs of their site that fit the roles of
 * their profile. Each job's content is stored, so the screen can build the job from its id.
 */
class GetOnPlatformMatchingJobs @Inject constructor(
    private val service: MyJobsService,
    private val userRepository: UserRepository,
    private val userParamStore: UserParamStore,
    private val jobContentStore: JobContentStore,
) {
    /**
     * Each call builds a new Pager, so each collector gets its own source for this user. The first
     * load asks for one page, not paging's default of three.
     */
    operator fun invoke(userId: String): Flow<PagingData<SearchResultItem>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE, enablePlaceholders = false)) {
            MatchesSource(userId)
        }.flow

    private inner class MatchesSource(private val userId: String) : PagingSource<Int, SearchResultItem>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SearchResultItem> {
            // Keys are page numbers, and a null key marks the first load, so paging starts at page
            // 1.
            val page = params.key ?: 1
            return try {
                val siteId = userRepository.getSiteId()
                val items = service.getMatchingJobs(userId, siteId, PAGE_SIZE, page)
                    .toResultItems(userParamStore, siteId, SourcePage.OnPlatformMatches)
                items.forEach { jobContentStore.save(it.job.content) }
                // Page 1 has no previous key, and a page shorter than PAGE_SIZE ends the list.
                // With 10 per page, 7 items give a null next key, while a full page 3 gives keys 2
                // and 4.
                LoadResult.Page(items, if (page == 1) null else page - 1, if (items.size < PAGE_SIZE) null else page + 1)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of the list showing an
                // error.
                throw e
            } catch (e: Exception) {
                LoadResult.Error(e.mapToErrorType())
            }
        }

        /**
         * With no refresh key, a refresh loads again from page 1.
         */
        override fun getRefreshKey(state: PagingState<Int, SearchResultItem>): Int? = null
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
