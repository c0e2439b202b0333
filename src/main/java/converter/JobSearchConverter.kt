/*
 * Converts one page of the search API response into a JobSearch. The page's self link yields the
 * search id and the SearchParams. Every datum becomes a SearchResultItem paired with the user's
 * stored state for that job id, and the response meta supplies pagination and facets.
 */
package converter

import android.net.Uri
import app.jobs.SearchResultItem
import app.salary.Salary
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.search.data.network.JobSearchResponseBody
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SearchTimeStamps
import com.dorvodex.android.ng.domain.SearchTrackingParams
import facets.SearchFacets
import java.time.Instant
import javax.inject.Inject
import job.JobContent
import store.UserParamStore

/**
 * Turns a page of search results into the app's JobSearch. The search it ran is read back from
 * the page's own link, so a page fetched by its URL is described as well as one fetched by params;
 * all pages of one search share its id, the link without the page number.
 */
class JobSearchConverter @Inject constructor(private val userParamStore: UserParamStore) {

    /**
     * Example: a self link of /jobs?keywords=cook&siteId=sg&page=2 gives the id
     * /jobs?keywords=cook&siteId=sg on the same scheme and host, so page 1 and page 2 of that
     * search yield the same id.
     */
    fun convert(body: JobSearchResponseBody, searchContext: SearchContext): JobSearch {
        val self = Uri.parse(body.links.self)
        val id = self.buildUpon().clearQuery().apply {
            // Each name is appended once with its first value, so a repeated parameter such as
            // a=1&a=2 keeps only a=1 in the id.
            self.queryParameterNames.filter { it != "page" }.forEach { appendQueryParameter(it, self.getQueryParameter(it)) }
        }.build().toString()
        val params = searchParams(self)
        val items = body.data.map { datum ->
            val attributes = datum.attributes
            // A listedAt that Instant.parse rejects throws out of convert, so one bad date fails
            // the whole page; a missing salary stays null rather than becoming Salary.Fixed.
            val content = JobContent(
                id = datum.id,
                title = attributes.title,
                location = attributes.location,
                salary = attributes.salary?.let { Salary.Fixed(it) },
                workTypes = attributes.jobType.orEmpty(),
                descriptionText = attributes.abstract.orEmpty(),
                employer = attributes.company.orEmpty(),
                listedDate = Instant.parse(attributes.listedAt),
                externalUrl = attributes.externalUrl,
            )
            SearchResultItem(
                Job(content, userParamStore.get(datum.id)),
                JobTrackingParams(searchId = id, siteId = params.siteId, searchSourcePage = searchContext.sourcePage),
            )
        }
        // lastAccess is epoch seconds in the link; absent or non-numeric gives null, which then
        // becomes newSince, while lastAccess is set to the current instant.
        val lastAccess = self.getQueryParameter("lastAccess")?.toLongOrNull()?.let(Instant::ofEpochSecond)
        return JobSearch(
            id = id,
            searchParams = params,
            trackingParams = SearchTrackingParams(id, params.keywords, params.location, null, searchContext.sourcePage),
            pagination = JobSearch.Pagination(
                currentPage = body.meta.page,
                currentPageUrl = body.links.self,
                previousPageUrl = body.links.prev,
                nextPageUrl = body.links.next,
                totalJobs = body.meta.totalCount,
            ),
            searchResultItems = items,
            // Jobs listed since this search last ran count as new the next time
            timeStamps = SearchTimeStamps(newSince = lastAccess, lastAccess = Instant.now()),
            facets = SearchFacets(
                jobTypes = facets(body, "jobType"),
                sorts = facets(body, "sort"),
                dates = facets(body, "date"),
                salaries = facets(body, "salary"),
                distances = facets(body, "distance"),
            ),
        )
    }

    /**
     * A missing facets map or a missing name gives an empty list, not an error.
     */
    private fun facets(body: JobSearchResponseBody, name: String) =
        body.meta.facets?.get(name).orEmpty().map { SearchFacets.Facet(it.label, it.value, it.selected) }

    /**
     * Empty values count as absent: siteId, keywords and location then become empty strings and
     * the other fields null. Example: newJobsOnly=true&newSince=100 gives NewJobs with newSince
     * 100 seconds after the epoch, while newJobsOnly=True or an absent value gives AllJobs.
     * remoteOnly=TRUE still reads as true because toBoolean ignores case.
     */
    private fun searchParams(self: Uri): SearchParams {
        fun get(name: String) = self.getQueryParameter(name)?.takeIf { it.isNotEmpty() }
        val newSince = get("newSince")?.toLongOrNull()?.let(Instant::ofEpochSecond)
        val lastAccess = get("lastAccess")?.toLongOrNull()?.let(Instant::ofEpochSecond)
        return SearchParams(
            siteId = get("siteId").orEmpty(),
            keywords = get("keywords").orEmpty(),
            location = get("location").orEmpty(),
            category = get("category"),
            jobType = get("jobType"),
            workType = get("workType"),
            sorting = get("sort"),
            date = get("date"),
            salary = get("salaryMin"),
            distance = get("distance"),
            freshness = if (get("newJobsOnly") == "true") SearchFreshness.NewJobs(SearchTimeStamps(newSince, lastAccess)) else SearchFreshness.AllJobs,
            remoteOnly = get("remoteOnly")?.toBoolean(),
            exactMatch = get("exactMatch")?.toBoolean(),
        )
    }
}
