/*
 * Checks the report URI built for a job on the AU site. The path must be that country's report
 * page. The query must carry the message, a subject ending in "Job ID" and the id, the job id, and
 * a flag marking the app's browser.
 */
package app.jobs

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportAdUrlBuilderTest {

    @Test
    fun reportUriTargetsTheCountryReportPageAndNamesTheJob() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val uri = ReportAdUrlBuilder.buildReportUri(context, Country.AU, "42")
        // Clearing the query leaves only the scheme, host and path to compare.
        assertEquals("https://au.jobsearch.example/support/job_ad_reports/new", uri.buildUpon().clearQuery().build().toString())
        assertEquals(context.getString(R.string.report_ad_message), uri.getQueryParameter("message"))
        // The subject is the localized text followed by " Job ID 42".
        assertEquals(context.getString(R.string.report_ad_subject) + " Job ID 42", uri.getQueryParameter("subject"))
        assertEquals("42", uri.getQueryParameter("job_id"))
        assertEquals("true", uri.getQueryParameter("native_app_browser"))
    }
}
