package usecases

import android.net.Uri
import app.jobs.UserRepository
import com.dorvodex.android.domain.mapToErrorType
import fetch.FetchResult
import java.util.Locale
import javax.inject.Inject
import jobdetailsource.JobDetailSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import state.JobDetailState

/**
 * A job's detail for the signed-in user (or a signed-out one), with the links its actions open.
 */
class GetJobDetailUseCase @Inject constructor(
    private val source: JobDetailSource,
    private val userRepository: UserRepository,
) {
    /**
     * Emits Loading, then the detail or the error that stopped it. A job opened with search
     * keywords or a location comes from a search. The boost token is the screen's to keep.
     */
    fun fetchJobDetail(
        jobId: String,
        siteId: String,
        keywords: String?,
        location: String?,
        boostToken: String?,
    ): Flow<FetchResult<JobDetailState>> = flow {
        emit(FetchResult.Loading())
        // The emit stays outside the try, so an exception thrown by a collector is not caught and
        // emitted as an error.
        val result = try {
            // Signed out, the user id goes as an empty string. Blank keywords and location count
            // as none.
            val jobDetail = source.fetchJobDetail(
                jobId = jobId,
                siteId = siteId,
                userId = userRepository.getUserId().orEmpty(),
                locale = Locale.getDefault().toLanguageTag(),
                isFromSearch = !keywords.isNullOrBlank() || !location.isNullOrBlank(),
            )
            val content = jobDetail.job.content
            // The first present of direct apply URL, external URL and shareable link; with none
            // the link is empty and [JobDetailState.uri] null.
            val applyLink = content.applyDirectUrl ?: content.externalUrl ?: content.shareableLink.orEmpty()
            FetchResult.ContentInput(
                JobDetailState(
                    jobDetail = jobDetail,
                    uri = applyLink.takeIf { it.isNotEmpty() }?.let(Uri::parse),
                    linkoutUri = content.externalUrl?.let(Uri::parse),
                    applyLink = applyLink,
                ),
            )
        } catch (e: Exception) {
            // A failure of the fetch or of building the state ends as an ErrorInput; the flow
            // itself does not fail.
            FetchResult.ErrorInput(e.mapToErrorType())
        }
        emit(result)
    }
}
