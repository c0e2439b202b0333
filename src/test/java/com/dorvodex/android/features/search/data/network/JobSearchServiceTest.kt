/*
 * Checks the job search API client against a locally started ApiServer. Each test gets a new
 * server and a service built through ApiModule's provider chain. The test then checks filtering by
 * site and keywords, date-sorted paging by both the page parameter and the next link, and the job
 * count endpoint.
 */
package com.dorvodex.android.features.search.data.network

import app.di3.ApiModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.api.ApiServer

class JobSearchServiceTest {
    private lateinit var server: ApiServer
    private lateinit var service: JobSearchService

    @Before
    fun startServer() {
        server = ApiServer.start()
        // The property is set before ApiModule is built and is cleared in stopServer, so this
        // server's URL does not carry over into other tests.
        System.setProperty("dorvodex.api.url", server.baseUrl())
        val module = ApiModule()
        service = module.provideJobSearchService(module.provideRetrofit(module.provideOkHttpClient(), module.provideGson()))
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dorvodex.api.url")
    }

    /**
     * Only keywords, siteId, sort and page vary; every other positional argument of
     * getSearchResults is passed as null or false.
     */
    private suspend fun search(keywords: String? = null, siteId: String? = null, page: Int? = null, sort: String? = null) =
        service.getSearchResults(keywords, null, siteId, null, null, null, null, null, sort, false, null, null, page, null, null)

    @Test
    fun searchFiltersBySiteAndKeywordsAndPagesThroughNextLinks() = runBlocking {
        val engineers = search(keywords = "engineer", siteId = "jse-sg")
        assertEquals(2, engineers.meta.totalCount)
        assertTrue(engineers.data.all { it.attributes.title.contains("Engineer") && it.id.startsWith("sg-") })

        val first = search(sort = "date")
        assertEquals(20, first.data.size)
        val listed = first.data.map { it.attributes.listedAt }
        // Comparing the list with its own descending sort checks the order without knowing any
        // dates.
        assertEquals(listed.sortedDescending(), listed)
        // The next link is followed through the other endpoint, which takes a URL and returns a
        // single that blockingGet waits on.
        val second = service.getSearchResultsDeprecated(first.links.next!!).blockingGet()
        assertEquals(2, second.meta.page)
        val last = search(sort = "date", page = 3)
        // Pages one and two hold 20 each, so page three holds the rest; for example, a total of 47
        // leaves 7 and no next link.
        assertEquals(first.meta.totalCount - 40, last.data.size)
        assertNull(last.links.next)
        val ids = (first.data + second.data + last.data).map { it.id }
        // The number of distinct ids equals the total, which shows the three pages share no
        // result.
        assertEquals(first.meta.totalCount, ids.toSet().size)

        // The count endpoint must agree with the search total for the same keywords; its count is
        // a Long, so the total is converted.
        assertEquals(search(keywords = "engineer").meta.totalCount.toLong(), service.getJobCount("engineer").body()!!.data.attributes.count)
    }
}
