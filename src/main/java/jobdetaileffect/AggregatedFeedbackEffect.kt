package jobdetaileffect

/**
 * What the feedback sheet asks its screen to do: close, or close after the feedback was sent.
 */
sealed class AggregatedFeedbackEffect {
    /**
     * Closes the sheet without sending anything.
     */
    data object Dismiss : AggregatedFeedbackEffect()

    /**
     * The feedback went through, so the sheet closes.
     */
    data object Submitted : AggregatedFeedbackEffect()
}
