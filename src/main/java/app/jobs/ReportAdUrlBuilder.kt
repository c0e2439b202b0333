/*
 * Builds a job's report-ad link from the country's reportAdUrl, adding localized message and
 * subject texts, the job id and a browser flag as query parameters.
 */
package app.jobs

import android.content.Context
import android.net.Uri
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Country

object ReportAdUrlBuilder {

    fun buildReportUri(context: Context, country: Country, jobId: String): Uri {
        return Uri.parse(country.reportAdUrl).buildUpon().apply {
            val message = context.getString(R.string.report_ad_message)
            appendQueryParameter("message", message)
            // For example, subject text "Report" and jobId "42" give "Report Job ID 42", and
            // appendQueryParameter encodes the spaces.
            val subject = "${context.getString(R.string.report_ad_subject)} Job ID $jobId"
            appendQueryParameter("subject", subject)
            appendQueryParameter("job_id", jobId)
            appendQueryParameter("native_app_browser", "true")
        }.build()
    }
}
