package app.salary

import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.ng.domain.Country
import javax.inject.Inject

class SalarySuggestionFetcher @Inject constructor(
    private val salaryRepository: SalaryRepository
) {

    suspend fun fetchSalarySuggestion(query: String, siteId: String): SalarySuggestionFetchResult =
        try {
            // Only AU and NZ site ids, compared ignoring case, query the repository. Every other
            // site yields content with null data rather than an error.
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
        } catch (t: Throwable) {
            // Any throwable from the repository, coroutine cancellation included, becomes an error
            // result instead of propagating.
            SalarySuggestionFetchResult.ErrorInput(error = t.mapToErrorType())
        }
}
