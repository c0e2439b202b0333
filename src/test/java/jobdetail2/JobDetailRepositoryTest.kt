/*
 * Robolectric test of how the job detail repository chooses between stored data and the network.
 * Each test instance starts a stub API server and sets its base URL as a system property before
 * Retrofit is built from ApiModule. The @After method stops the server and clears the property.
 * The service is wrapped so that each getJobDetail call records its job id in calls, and every
 * repository in the test shares one JobContentStore. The test shows the API is asked again when
 * either the description or the job's user params are missing.
 */
package jobdetail2

import app.di3.ApiModule
import com.dorvodex.android.features.jobdetail.data.network.JobDetailService
import com.dorvodex.android.features.jobdetail.data.network.mapper.ApiJobDetailMapper
import com.dorvodex.android.features.search.data.network.JobSearchService
import dispatchers.AppDispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.JobContentStore
import store.UserParamStore
import stubs.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class JobDetailRepositoryTest {
    /**
     * The property is set in this initializer, before the retrofit field below builds its client
     * from ApiModule.
     */
    private val server = ApiServer.start().also { System.setProperty("dorvodex.api.url", it.baseUrl()) }
    private val retrofit = ApiModule().run { provideRetrofit(provideOkHttpClient(), provideGson()) }
    private val calls = mutableListOf<String>()
    /**
     * Kotlin delegation forwards every other call to the Retrofit implementation. Only
     * getJobDetail is overridden, to record the id.
     */
    private val service = retrofit.create(JobDetailService::class.java).let { api ->
        object : JobDetailService by api {
            override suspend fun getJobDetail(jobId: String, userId: String, siteId: String, locale: String) =
                api.getJobDetail(jobId, userId, siteId, locale).also { calls += jobId }
        }
    }
    /**
     * Shared by every repository built in the test, so content saved by one fetch is seen by the
     * next repository.
     */
    private val contents = JobContentStore()

    private fun repository(userParams: UserParamStore) =
        JobDetailRepository(service, ApiJobDetailMapper(), AppDispatchers(), contents, userParams)

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dorvodex.api.url")
    }

    @Test
    fun theStoredDetailServesOnlyWhenBothItsDescriptionAndUserParamsAreStored() = runBlocking {
        val userParams = UserParamStore()
        // A search stores the jobs' user params and content, but no description
        val page = retrofit.create(JobSearchService::class.java)
            .getSearchResults("barista", null, "sg", null, null, null, null, null, null, false, null, null, null, null, null)
        contents.save(page)
        userParams.update(page)

        // The search stored content and user params but no description, so this first fetch goes
        // to the API.
        val detail = repository(userParams).fetchJobDetail("sg-1003", "sg", "", "en", true)
        assertEquals(listOf("sg-1003"), calls)
        assertEquals("Prepare coffee and serve customers in a busy cafe.", contents.get("sg-1003")!!.description)
        assertTrue(userParams.hasStoredState("sg-1003"))
        assertEquals("Bluegum Foods", detail.job.content.employer)

        val stored = repository(userParams).fetchJobDetail("sg-1003", "sg", "", "en", true)
        // The stored copy's fetchedAt is set to null before comparing, so only its other fields
        // must match the first result. The call list still holds one id, so no API call was made.
        assertEquals(detail.job.content, stored.job.content.copy(fetchedAt = null))
        assertEquals(listOf("sg-1003"), calls)

        // The description alone is not enough: without stored user params the API is asked again
        repository(UserParamStore()).fetchJobDetail("sg-1003", "sg", "", "en", true)
        assertEquals(listOf("sg-1003", "sg-1003"), calls)
    }
}
