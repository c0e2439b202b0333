package app.salary

import Sf.SalarySuggestionDetail
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.network.models.DatumNoId
import com.google.gson.annotations.SerializedName
import java.net.HttpURLConnection
import java.util.Currency
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import salary.EmploymentType
import salary.SalaryAverageRange
import salary.SalaryRange
import salary.SalarySuggestion
import salary.SalarySuggestionInfo
import salary.SalaryType

/**
 * What the pay is for the role a job ad names, from the salaries of the site's jobs.
 */
interface SalaryService {
    @GET("salary_suggestions")
    suspend fun getSalarySuggestion(
        @Query("query") query: String,
        @Query("siteId") siteId: String,
    ): Response<SalarySuggestionResponse>
}

data class SalarySuggestionResponse(
    @SerializedName("data")
    val data: DatumNoId<SalarySuggestionDetail>,
)

class SalaryRepository @Inject constructor(private val service: SalaryService) {

    /**
     * Null when the site has too few salaries for the role to suggest any; the suggestion covers
     * every work type.
     */
    suspend fun getSalarySuggestion(query: String, siteId: String): SalarySuggestion? {
        val response = service.getSalarySuggestion(query, siteId)
        if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) return null
        val detail = (response.body() ?: throw HttpException(response)).data.attributes
        return SalarySuggestion(
            range = SalaryRange(detail.salaryRangeInfo.min.toInt(), detail.salaryRangeInfo.max.toInt()),
            averageRange = SalaryAverageRange(
                detail.salaryAverageInfo.max.toInt(),
                detail.salaryAverageInfo.min.toInt(),
                detail.salaryAverageInfo.median,
            ),
            currency = Currency.getInstance(detail.currencyCode),
            info = SalarySuggestionInfo(
                country = Country.forSiteId(siteId)?.code ?: siteId,
                roleTitle = detail.roleTitle,
                location = detail.location,
                workType = EmploymentType.UNIDENTIFIED,
                salaryType = SalaryType.values().getOrElse(detail.salaryType) { SalaryType.UNIDENTIFIED },
            ),
        )
    }
}

/**
 * A salary suggestion, which is null for the sites that get none, or the error that stopped it.
 */
sealed class SalarySuggestionFetchResult {
    open val data: SalarySuggestion?
        get() = null

    data class ContentInput(override val data: SalarySuggestion?) : SalarySuggestionFetchResult()

    data class ErrorInput(val error: Throwable) : SalarySuggestionFetchResult()
}
