package domain

/**
 * What a user says about a job ad after following it: whether they applied, how they rate the ad
 * and in their own words.
 */
data class AggregatedQualityFeedback(
    val jobId: String,
    val applied: Boolean?,
    val rating: Rating?,
    val summary: String,
) {
    /**
     * rating, like applied, is null when the user gave none.
     */
    enum class Rating {
        Good,
        Neutral,
        Bad,
    }
}
