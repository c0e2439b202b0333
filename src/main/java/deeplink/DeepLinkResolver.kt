package deeplink

import android.content.Intent
import android.net.Uri
import app.events.FireSearchEvent
import app.jobs.UserRepository
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import deeplinking.OpenHomeEvent
import deeplinking.OpenJobDetailEvent
import events.Event
import java.util.Locale
import javax.inject.Inject
import jobdetailsource.JobDetailSource
import navigationevents.OpenInChromeTabEvent
import search.ShowAppliedJobsEvent
import search.ShowSavedJobsEvent
import timber.log.Timber

/**
 * Turns the link an intent carries (its data, else its `url` extra) into the events the shell
 * handles: a market's job page (`/job/ID`) into the job's detail, its search (`/jobs?q=&l=`) into
 * a search, `/saved-jobs` and `/applied-jobs` into My Jobs, its root into home. Any other link, or
 * a job that can't be fetched, opens in a Custom Tab.
 */
class DeepLinkResolver @Inject constructor(
    private val jobDetailSource: JobDetailSource,
    private val userRepository: UserRepository,
) {

    suspend fun resolve(intent: Intent): List<Event> {
        // The intent's data wins over the extra. With neither, the result is an empty list.
        val uri = intent.data ?: intent.getStringExtra(EXTRA_URL)?.let(Uri::parse) ?: return emptyList()
        // The market's site comes from the link's host (`sg.` for Singapore), else the user's.
        val siteId = uri.host?.substringBefore('.')?.let { Country.forCountryCode(it)?.siteId } ?: userRepository.getSiteId()
        // pathSegments drops empty segments, so "/job/12/" matches like "/job/12", and "/" is
        // empty and opens home.
        val segments = uri.pathSegments
        val event = when {
            segments.isEmpty() -> OpenHomeEvent
            // Exactly two segments are needed; "/job/12/apply" opens in a Custom Tab instead.
            segments.size == 2 && segments[0] == "job" -> openJob(uri, segments[1], siteId)
            // A missing q or l becomes an empty string.
            segments.size == 1 && segments[0] == "jobs" -> FireSearchEvent(
                ContextedSearchParams(
                    SearchParams(siteId = siteId, keywords = uri.getQueryParameter("q").orEmpty(), location = uri.getQueryParameter("l").orEmpty()),
                    SearchContext(SourcePage.Unknown),
                ),
            )
            segments.size == 1 && segments[0] == "saved-jobs" -> ShowSavedJobsEvent
            segments.size == 1 && segments[0] == "applied-jobs" -> ShowAppliedJobsEvent
            else -> OpenInChromeTabEvent(uri)
        }
        // The result always holds exactly one event once a link is found.
        return listOf(event)
    }

    /**
     * Any exception while fetching falls back to the same link in a Custom Tab.
     */
    private suspend fun openJob(uri: Uri, jobId: String, siteId: String): Event = try {
        // A signed-out user fetches with an empty user id.
        val detail = jobDetailSource.fetchJobDetail(
            jobId = jobId,
            siteId = siteId,
            userId = userRepository.getUserId().orEmpty(),
            locale = Locale.getDefault().toLanguageTag(),
            isFromSearch = false,
        )
        // utm_source and utm_campaign go into the tracking; each is null when absent.
        val params = JobTrackingParams.createForDeepLink(
            siteId, SourcePage.Unknown, uri.getQueryParameter("utm_source"), uri.getQueryParameter("utm_campaign"), emptySet(),
        )
        OpenJobDetailEvent(detail.job, params, uri.toString())
    } catch (e: Exception) {
        Timber.w(e, "Deep link to job %s", jobId)
        OpenInChromeTabEvent(uri)
    }

    private companion object {
        const val EXTRA_URL = "url"
    }
}
