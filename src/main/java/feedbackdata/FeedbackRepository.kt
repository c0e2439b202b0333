package feedbackdata

import com.google.gson.annotations.SerializedName
import domain.AggregatedQualityFeedback
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The surveys' answers and the feedback on job ads that users send.
 */
interface FeedbackService {
    @POST("nps_responses")
    suspend fun submitNps(@Body body: NpsResponseBody): Response<Unit>

    @POST("jobs/{jobId}/feedback")
    suspend fun submitJobFeedback(@Path("jobId") jobId: String, @Body body: JobFeedbackBody): Response<Unit>
}

data class NpsResponseBody(
    @SerializedName("userId") val userId: String?,
    @SerializedName("score") val score: Int,
    @SerializedName("feedback") val feedback: String,
    @SerializedName("siteId") val siteId: String,
    @SerializedName("surveyId") val surveyId: String,
)

data class JobFeedbackBody(
    @SerializedName("userId") val userId: String?,
    @SerializedName("siteId") val siteId: String,
    @SerializedName("applied") val applied: Boolean?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("summary") val summary: String,
)

class FeedbackRepository @Inject constructor(private val service: FeedbackService) {

    /** Sends a score of survey [surveyId]; throws when the API refuses it. */
    suspend fun submit(userId: String?, score: Int, feedback: String, siteId: String, surveyId: String) {
        service.submitNps(NpsResponseBody(userId, score, feedback, siteId, surveyId)).orThrow()
    }

    suspend fun submitJobFeedback(userId: String?, siteId: String, feedback: AggregatedQualityFeedback) {
        service.submitJobFeedback(
            feedback.jobId,
            JobFeedbackBody(userId, siteId, feedback.applied, feedback.rating?.name, feedback.summary),
        ).orThrow()
    }

    private fun Response<Unit>.orThrow() {
        if (!isSuccessful) throw HttpException(this)
    }
}
