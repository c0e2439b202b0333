/*
 * Runs job searches on the io dispatcher, either by search params or by a page url, and turns each
 * into a flow of Loading, ContentInput or ErrorInput results. Every result that search produces is
 * also pushed into a shared flow that replays the latest result to observers. observeUpdates
 * forwards those results and, for each content result, keeps re-sending that search with saved and
 * applied changes from the user param store merged in. A successful search by params is also
 * recorded as a recent search.
 */
package app.search

import analytics.Analytics
import dispatchers.AppDispatchers
import fetch.FetchResult
import app.jobs.UserRepository
import job.UserParam
import app.recent.RecentSearchRepository
import search.SearchRepository
import javax.inject.Inject
import searchstore.RecentSearchStore
import store.UserParamStore
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.RecentSearch
import com.dorvodex.android.ng.domain.SearchContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach

class SearchCoordinator @Inject constructor(
    private val analytics: Analytics,
    private val searchRepository: SearchRepository,
    private val userParamStore: UserParamStore,
    private val dispatcher: AppDispatchers,
    private val recentSearchRepository: RecentSearchRepository,
    private val recentSearchStore: RecentSearchStore,
    private val userRepository: UserRepository
) {

    /**
     * Keeps only the latest result: replay 1 gives a new observer the last search, and DROP_OLDEST
     * means tryEmit in search never fails or waits on a slow collector.
     */
    private val updates = MutableSharedFlow<FetchResult<JobSearch>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    suspend fun observeUpdates(): Flow<FetchResult<JobSearch>> = channelFlow {
        // Holds the listener launched for the most recent content result; it runs in this
        // channelFlow's scope, so it also stops when collection ends.
        var job: kotlinx.coroutines.Job? = null
        object : FlowCollector<FetchResult<JobSearch>> {
            override suspend fun emit(value: FetchResult<JobSearch>) = onResult(value)
            private suspend fun onResult(fetchResult: FetchResult<JobSearch>) {
                send(fetchResult)
                when (fetchResult) {
                    is FetchResult.ContentInput -> {
                        // The listener of an earlier search stops, so only this one is sent again
                        job?.cancel()
                        job = launch {
                            // A ContentInput whose data is null throws here.
                            var jobSearch = fetchResult.data!!
                            withContext(dispatcher.io) {
                                // jobSearch is reassigned after each matching change, so updates
                                // build on each other: saving and then applying one job sends a
                                // search in which that job has both flags. Params whose jobId is
                                // not in this search send nothing.
                                userParamStore.userParams.collect { userParam ->
                                    if (jobSearch.findJobOrNull(userParam.jobId) != null) {
                                        jobSearch = jobSearch.updateJob(userParam.jobId) {
                                            it.withEngagement(
                                                userParam
                                            )
                                        }
                                        send(FetchResult.ContentInput(jobSearch))
                                    }
                                }
                            }

                        }
                    }
                    else -> job?.cancel() // no content to update, stop listening for user param changes
                }
            }

            /**
             * Only the saved and applied state come from the change; every other user param field
             * keeps the job's value.
             */
            private fun Job.withEngagement(engagement: UserParam) = copy(
                userParam = userParam.copy(
                    isSaved = engagement.isSaved,
                    isApplied = engagement.isApplied
                )
            )

        }.let { updates.collect(it) }
    }


    private fun searchFlow(
        params: SearchParams,
        searchSource: SearchContext
    ) = channelFlow<FetchResult<JobSearch>> {
        // Tracked before the search runs, so it is recorded even when the search fails.
        analytics.trackSearch(params, searchSource)
        runOnDispatcher {
            // onJobSearched runs inside runOnDispatcher's try, so if storing the recent search
            // throws, an ErrorInput is sent instead of ContentInput.
            searchRepository.searchJobs(params, searchSource).also(::onJobSearched)
        }
    }

    private fun searchFlowByUrl(
        pageUrl: String,
        searchContext: SearchContext
    ) = channelFlow<FetchResult<JobSearch>> {
        runOnDispatcher {
            // Waits on the io thread for the repository result; url searches are neither tracked
            // with trackSearch nor stored as recent searches.
            searchRepository.searchJobsByUrl(pageUrl, searchContext).blockingGet()
        }
    }

    /**
     * Reads the stored list before and after saving. If the store had [A, B] and no longer holds A
     * after the save, A is replaced by the new search in the repository; otherwise the new search
     * is inserted.
     */
    private fun onJobSearched(search: JobSearch) {
        val recentSearch =
            RecentSearch(
                searchParams = search.searchParams,
                timeStamps = search.timeStamps
            )
        val lastSearches = recentSearchStore.recentSearches()
        recentSearchStore.save(recentSearch)
        val currentSearches = recentSearchStore.recentSearches()

        if (lastSearches.isNotEmpty() && currentSearches
                .contains(lastSearches.first()).not()
        ) {
            // the previous search is no longer stored, so the new one replaces it
            recentSearchRepository.replace(recentSearch, lastSearches.first())
        } else {
            // no previous search, or it is still stored: insert the new one
            recentSearchRepository.insert(recentSearch)
        }
    }

    /**
     * Sends Loading first, then either ContentInput or ErrorInput with the thrown error; trySend
     * results are not checked, so an item the channel cannot accept is dropped.
     */
    private suspend fun ProducerScope<FetchResult<JobSearch>>.runOnDispatcher(
        block: suspend () -> JobSearch
    ) {
        withContext(dispatcher.io) {
            trySend(FetchResult.Loading())
            try {
                block().run {
                    analytics.trackResults(this)
                    trySend(FetchResult.ContentInput(this))
                }
            } catch (t: Throwable) {
                trySend(FetchResult.ErrorInput(t))
            }
        }
    }

    /**
     * Searches either by the search params of [inputs], or by its page url,
     * if the latter is provided
     */
    suspend fun search(inputs: SearchInputs): Flow<FetchResult<JobSearch>> = (inputs
        .pageUrl
        ?.let {
            // A non-null pageUrl takes precedence: searchParams are ignored and refreshCountry is
            // not called.
            searchFlowByUrl(
                pageUrl = it,
                searchContext = inputs.searchContext
            )
        }
        ?: searchFlow(
            params = userRepository.refreshCountry().run {
                // refreshCountry runs first; the run block returns inputs.searchParams, so the
                // params passed on are the inputs' own.
                inputs.searchParams
            },
            searchSource = inputs.searchContext
        ))
            .onEach { fetchResult ->
                updates.tryEmit(fetchResult)
            }
}
