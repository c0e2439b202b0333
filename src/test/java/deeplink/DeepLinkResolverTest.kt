/*
 * Robolectric tests of the app's deep-link resolver, taken from the generated component. Each link
 * is wrapped in an ACTION_VIEW intent and resolved under runBlocking. A job link becomes
 * OpenJobDetailEvent with the job's content filled in. An unknown job or an unhandled page becomes
 * OpenInChromeTabEvent. Other paths map to search, saved jobs, home or applied jobs. The class
 * rule keeps the api running for all tests.
 */
package deeplink

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.events.FireSearchEvent
import com.dorvodex.android.DorvodexApp
import deeplinking.OpenHomeEvent
import deeplinking.OpenJobDetailEvent
import kotlinx.coroutines.runBlocking
import navigationevents.OpenInChromeTabEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import search.ShowAppliedJobsEvent
import search.ShowSavedJobsEvent
import testing.ApiRule
import org.junit.ClassRule

@RunWith(RobolectricTestRunner::class)
class DeepLinkResolverTest {
    private val resolver = ApplicationProvider.getApplicationContext<DorvodexApp>().generatedComponent().deepLinkResolver()

    /**
     * single() throws unless the resolver returns exactly one event, so a link that yields none or
     * several fails the test.
     */
    private fun resolve(link: String) = runBlocking { resolver.resolve(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }.single()

    @Test
    fun aJobLinkResolvesToTheJobsDetailAndAnUnknownJobToTheWeb() {
        // The utm_source query parameter becomes the referrer, and siteId is sg, matching the
        // host's first label.
        val event = resolve("https://sg.jobsearch.example/job/sg-1001?utm_source=mail") as OpenJobDetailEvent
        assertEquals("sg-1001", event.job.id)
        assertEquals("Software Engineer", event.job.content.title)
        assertEquals("sg", event.params.siteId)
        assertEquals("mail", event.params.referrer)

        // An id with no job behind it resolves to a browser tab instead of the detail.
        assertTrue(resolve("https://sg.jobsearch.example/job/sg-404") is OpenInChromeTabEvent)
    }

    @Test
    fun otherLinksResolveToTheirScreens() {
        val query = resolve("https://sg.jobsearch.example/jobs?q=nurse&l=Singapore") as FireSearchEvent
        assertEquals("nurse", query.params.params.keywords)
        assertEquals("Singapore", query.params.params.location)
        assertEquals(ShowSavedJobsEvent, resolve("https://sg.jobsearch.example/saved-jobs"))
        assertEquals(OpenHomeEvent, resolve("https://sg.jobsearch.example/"))
        assertTrue(resolve("https://sg.jobsearch.example/privacy") is OpenInChromeTabEvent)
        // The link can also come as a url extra on an intent with no data. Here the whole event
        // list is compared.
        val fromExtra = runBlocking { resolver.resolve(Intent().putExtra("url", "https://sg.jobsearch.example/applied-jobs")) }
        assertEquals(listOf(ShowAppliedJobsEvent), fromExtra)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
