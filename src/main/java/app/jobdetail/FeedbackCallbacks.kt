package app.jobdetail

import domain.AggregatedQualityFeedback.Rating

/**
 * What the feedback sheet on a job ad reports.
 */
interface FeedbackCallbacks {
    fun onFeedbackSummaryChanged(summary: String)

    fun onAggregatedJobAppliedClicked(applied: Boolean)

    fun onAggregatedFeedbackRatingClick(rating: Rating)

    fun onAggregatedFeedbackDismiss()

    /**
     * The other calls only record answers; this one sends them.
     */
    fun onAggregatedFeedbackSubmit()
}
