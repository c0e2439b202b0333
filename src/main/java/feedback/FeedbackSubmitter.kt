/*
 * Sends an NPS score and free-text feedback in the background on the application scope, so the
 * caller returns at once and the work is not tied to any screen. The user id and site id are read
 * on the io dispatcher at send time. The analytics event is tracked only after submit returns
 * without throwing, and a failure is logged rather than rethrown.
 */
package feedback

import kotlinx.coroutines.CoroutineScope
import app.session.AppPreferences
import logging.ClipboardHelper
import dispatchers.AppDispatchers
import app.analytics.nps.NpsTracker
import feedbackdata.FeedbackRepository
import kotlinx.coroutines.launch
import javax.inject.Inject
import app.jobs.UserRepository

class FeedbackSubmitter @Inject constructor(
        private val appPreferences: AppPreferences,
        private val analytics: NpsTracker,
        private val dispatchers: AppDispatchers,
        private val userRepository: UserRepository,
        private val feedbackRepository: FeedbackRepository,
        private val applicationScope: CoroutineScope
) {

    fun submitNpsFeedback(score: Int, feedback: String) {
        applicationScope.launch(dispatchers.io) {
            try {
                feedbackRepository.submit(
                    userRepository.getUserId(),
                    score,
                    feedback,
                    appPreferences.getSiteId(),
                    "candidates__nps_apply__052022"
                )
                analytics.trackFormSubmitted("candidates__nps_apply__052022")
            } catch (e: Throwable) {
                // Catching Throwable keeps any submit or lookup failure inside this coroutine, and
                // the analytics call above is skipped in that case.
                ClipboardHelper.logError(
                    e,
                    "Failed to submit NPS response (candidates__nps_apply__052022)"
                )
            }
        }
    }
}
