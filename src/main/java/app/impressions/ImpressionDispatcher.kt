package app.impressions

import app.analytics.ImpressionAttribute

/** Takes the impressions of a list: when (epoch millis), which rows were seen, and the trigger. */
interface ImpressionDispatcher {
    /**
     * trigger says what caused the report; the scroll tracker passes 1.
     */
    fun dispatchImpressions(timestamp: Long, attributes: List<ImpressionAttribute>, trigger: Int)
}
