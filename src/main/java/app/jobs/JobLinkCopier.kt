/*
 * Copies a job's external URL to the clipboard under the name externalUrl, or fixed placeholder
 * text when the URL is null.
 */
package app.jobs

import com.dorvodex.android.ng.domain.Job
import javax.inject.Inject

class JobLinkCopier @Inject constructor(
    private val clipboardRepository: ClipboardGateway,
) {

    suspend fun copyJobLink(job: Job) {
        val link = job.content.externalUrl ?: "no link available"
        clipboardRepository.copyText("externalUrl", link)
    }
}
