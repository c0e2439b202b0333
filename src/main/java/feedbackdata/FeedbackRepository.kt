/*
 * Sends survey scores and job-ad feedback to the API, and asks how many survey answers a user has
 * sent. FeedbackService declares the three Retrofit calls. FeedbackRepository builds their bodies
 * and turns a refused post into an HttpException, so a caller sees any failure as a thrown error.
 * hasAnswered reads the count and treats any positive count as answered.
 */
package feedbackdata

import com.dorvodex.android.ng.network.models.DatumNoId
import com.google.gson.annotations.SerializedName
import domain.AggregatedQualityFeedback
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The surveys' answers and the feedback on job ads that users send.
 */
interface FeedbackService {
    /**
     * Returns the raw Response, so Retrofit does not throw on an error status; the repository
     * checks the status itself.
     */
    @POST("nps_responses")
    suspend fun submitNps(@Body body: NpsResponseBody): Response<Unit>

    /** How many answers to the survey the user sent. */
    @GET("nps_responses")
    suspend fun countNpsResponses(@Query("userId") userId: String, @Query("surveyId") surveyId: String): NpsCountResponse

    /**
     * The job id goes in the path; the body carries only the rest.
     */
    @POST("jobs/{jobId}/feedback")
    suspend fun submitJobFeedback(@Path("jobId") jobId: String, @Body body: JobFeedbackBody): Response<Unit>
}

/**
 * The JSON field names come from SerializedName, so renaming a property does not change what is
 * sent.
 */
data class NpsResponseBody(
    @SerializedName("userId") val userId: String?,
    @SerializedName("score") val score: Int,
    @SerializedName("feedback") val feedback: String,
    @SerializedName("siteId") val siteId: String,
    @SerializedName("surveyId") val surveyId: String,
)

data class NpsCountResponse(@SerializedName("data") val data: DatumNoId<NpsCount>)

data class NpsCount(@SerializedName("count") val count: Int)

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

    /**
     * A count of 1 or more means answered, and 0 means not. A failed call throws rather than
     * returning false.
     */
    suspend fun hasAnswered(userId: String, surveyId: String): Boolean =
        service.countNpsResponses(userId, surveyId).data.attributes.count > 0

    suspend fun submitJobFeedback(userId: String?, siteId: String, feedback: AggregatedQualityFeedback) {
        // The rating is sent as its name, or as null when the feedback has none.
        service.submitJobFeedback(
            feedback.jobId,
            JobFeedbackBody(userId, siteId, feedback.applied, feedback.rating?.name, feedback.summary),
        ).orThrow()
    }

    /**
     * Turns any non-2xx status into an HttpException that carries this response, so a catch can
     * read its code and error body.
     */
    private fun Response<Unit>.orThrow() {
        if (!isSuccessful) throw HttpException(this)
    }
}
