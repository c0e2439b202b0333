/*
 * Fetches a salary suggestion from SalaryRepository, but only when the site id matches the AU or
 * NZ country site id, ignoring case. A successful call, or a skipped one, becomes ContentInput.
 * Any other non-cancellation throwable is mapped with mapToErrorType into ErrorInput.
 */
package app.salary

import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.ng.domain.Country
import javax.inject.Inject
import kotlinx.coroutines.CancellationException

class SalarySuggestionFetcher @Inject constructor(
    private val salaryRepository: SalaryRepository
) {

    suspend fun fetchSalarySuggestion(query: String, siteId: String): SalarySuggestionFetchResult =
        try {
            // For every other site id, the repository is never called and data stays null, so
            // callers get ContentInput(data = null) rather than an error.
            val data =
                if (siteId.equals(Country.AU.siteId, ignoreCase = true) || siteId.equals(
                        Country.NZ.siteId, ignoreCase = true
                    )
                ) {
                    salaryRepository.getSalarySuggestion(query = query, siteId = siteId)
                } else {
                    null
                }
            SalarySuggestionFetchResult.ContentInput(data = data)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Any other throwable from the repository becomes an error result instead of
            // propagating; coroutine cancellation propagates.
            SalarySuggestionFetchResult.ErrorInput(error = t.mapToErrorType())
        }
}
