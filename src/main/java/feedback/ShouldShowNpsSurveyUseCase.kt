package feedback

import app.analytics.nps.NpsTracker
import app.jobs.UserRepository
import feedbackdata.FeedbackRepository
import javax.inject.Inject
import logging.ClipboardHelper

/**
 * The apply survey is offered to a signed-in user who has not answered it yet; when the API can't
 * tell, it is not offered.
 */
class ShouldShowNpsSurveyUseCase @Inject constructor(
    private val feedbackRepository: FeedbackRepository,
    private val userRepository: UserRepository,
    private val analytics: NpsTracker,
) {
    suspend fun execute(): Boolean {
        // With no signed-in user the API is not called and the survey is not offered.
        val userId = userRepository.getUserId() ?: return false
        val show = try {
            !feedbackRepository.hasAnswered(userId, APPLY_SURVEY)
        } catch (e: Exception) {
            ClipboardHelper.logError(e, "Failed to read the answers to $APPLY_SURVEY")
            // A failed read counts as answered, so the survey is not offered.
            false
        }
        // Tracked only when the survey is actually offered.
        if (show) analytics.trackFormOffered(APPLY_SURVEY)
        return show
    }

    private companion object {
        // The survey FeedbackSubmitter sends the answers of
        const val APPLY_SURVEY = "candidates__nps_apply__052022"
    }
}
