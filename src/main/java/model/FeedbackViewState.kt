package model

import components.FeedbackSection
import domain.AggregatedQualityFeedback.Rating

/**
 * The feedback sheet on a job ad: did the user apply at [employerName], their [rating] of the ad
 * and their words, with the sheet's callbacks.
 */
data class FeedbackViewState(
    val employerName: String,
    val applied: Boolean? = null,
    val feedback: FeedbackSection,
    val onAppliedClicked: (Boolean) -> Unit,
    val rating: Rating? = null,
    val onRatingClicked: (Rating) -> Unit,
    val onDismissed: () -> Unit,
    val onSubmitted: () -> Unit,
)
