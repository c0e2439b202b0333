package store

import com.dorvodex.android.features.jobdetail.data.network.mapper.ApiJobDetailMapper
import com.dorvodex.android.features.search.data.network.JobSearchResponseBody
import com.dorvodex.android.network.models.JobDetailResponse
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import job.JobContent
import job.UserParam

/**
 * What the app knows a job ad says, kept in memory by job id for the process. Searches store the
 * jobs they return, so screens can build a job from its id alone.
 */
@Singleton
class JobContentStore @Inject constructor() {

    /**
     * A ConcurrentHashMap, so saves and reads need no lock of their own; for the same id the last
     * save wins.
     */
    private val contents = ConcurrentHashMap<String, JobContent>()

    /**
     * Stores the content of every job on the page, replacing what was kept for the same id.
     */
    fun save(response: JobSearchResponseBody) {
        // Only id, title and external URL come from a search; a later detail save replaces the
        // whole entry.
        response.data.forEach { datum ->
            contents[datum.id] = JobContent(
                id = datum.id,
                title = datum.attributes.title,
                externalUrl = datum.attributes.externalUrl,
            )
        }
    }

    /**
     * Stores a job's detail, with the time it was fetched; the content is the same whether the job
     * was opened from a search or not.
     */
    fun save(response: JobDetailResponse, isFromSearch: Boolean) {
        // A bare UserParam for the same id is enough, since only the mapped job's content is
        // stored.
        val detail = ApiJobDetailMapper().mapToDomain(response, UserParam(response.data.id), null)
        // Stamped with the fetch time here, so a stored detail tells how fresh it is; the search
        // save above passes none.
        contents[response.data.id] = detail.job.content.copy(fetchedAt = Instant.now())
    }

    /** Stores what a list other than a search (saved jobs, applications) says of a job. */
    fun save(content: JobContent) {
        // Replaces anything kept for the id, a detail's fetch time included.
        contents[content.id] = content
    }

    /**
     * The stored content, or null when the job was never stored.
     */
    fun get(jobId: String): JobContent? = contents[jobId]

    /**
     * The stored content of a job the caller knows was stored; throws NoSuchElementException
     * otherwise.
     */
    fun getContent(jobId: String): JobContent = contents.getValue(jobId)
}
