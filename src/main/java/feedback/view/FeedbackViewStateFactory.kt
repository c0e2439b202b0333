/*
 * Builds FeedbackViewState values whose UI events are bound as method references to a
 * FeedbackCallbacks instance. createDefaultState gives a blank starting state: empty employer name
 * and header text, with applied and rating left at whatever FeedbackViewState defaults to.
 * createState fills in those values. Both methods bind the same callbacks for summary edits,
 * applied clicks, rating clicks, dismiss and submit, so a state built either way reacts to user
 * input in the same way.
 */
package feedback.view

import javax.inject.Inject
import app.jobdetail.FeedbackCallbacks
import domain.AggregatedQualityFeedback.Rating
import components.FeedbackSection
import model.FeedbackViewState

class FeedbackViewStateFactory @Inject constructor() {

    /**
     * Sets no applied or rating value, so both take the FeedbackViewState defaults.
     */
    fun createDefaultState(
        callBack: FeedbackCallbacks
    ) = FeedbackViewState(
        employerName = "",
        feedback = FeedbackSection(
            header = FeedbackSection.FeedbackSectionHeader(""),
            body = FeedbackSection.FeedbackSectionBody(
                onValueChanged = callBack::onFeedbackSummaryChanged
            )
        ),
        onAppliedClicked = callBack::onAggregatedJobAppliedClicked,
        onRatingClicked = callBack::onAggregatedFeedbackRatingClick,
        onDismissed = callBack::onAggregatedFeedbackDismiss,
        onSubmitted = callBack::onAggregatedFeedbackSubmit
    )

    /**
     * The feedbackSummary becomes the section header text, while the body only carries the change
     * listener.
     */
    fun createState(
        callBack: FeedbackCallbacks,
        employerName: String,
        feedbackSummary: String,
        isApplied: Boolean?,
        rating: Rating?,
    ) = FeedbackViewState(
        employerName = employerName,
        applied = isApplied,
        feedback = FeedbackSection(
            header = FeedbackSection.FeedbackSectionHeader(feedbackSummary),
            body = FeedbackSection.FeedbackSectionBody(
                onValueChanged = callBack::onFeedbackSummaryChanged
            )
        ),
        onAppliedClicked = callBack::onAggregatedJobAppliedClicked,
        rating = rating,
        onRatingClicked = callBack::onAggregatedFeedbackRatingClick,
        onDismissed = callBack::onAggregatedFeedbackDismiss,
        onSubmitted = callBack::onAggregatedFeedbackSubmit,
    )
}
