/*
 * Wires up search: one shared ContextedSearchParamsStore, the SearchRepository interface bound to
 * JobSearchRepository, and the recent-search service made from the shared Retrofit.
 */
package app.di3

import app.jobsearch.data.JobSearchRepository
import app.search.params.ContextedSearchParamsStore
import com.dorvodex.android.features.recentsearches.data.network.RecentSearchService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit
import search.SearchRepository

/**
 * Search: the search params the screens share, the job search and recent-search API calls.
 */
@Module
class SearchModule {
    /**
     * A singleton, so every screen reads and writes the same params store.
     */
    @Provides
    @Singleton
    fun provideContextedSearchParamsStore(): ContextedSearchParamsStore = ContextedSearchParamsStore()

    @Provides
    internal fun provideSearchRepository(repository: JobSearchRepository): SearchRepository = repository

    /**
     * Uses the Retrofit from ApiModule, along with its base URL and interceptors.
     */
    @Provides
    fun provideRecentSearchService(retrofit: Retrofit): RecentSearchService = retrofit.create(RecentSearchService::class.java)
}
