/*
 * Handles the user's answer to an app review prompt and publishes the outcome on a shared flow.
 * Each action first sends analytics, then may update the stored prompt state in UserRepository
 * inside viewModelScope, and then emits a ReviewResult on events for a collector to act on.
 * Repository writes run in launched coroutines, so the result can be emitted before they finish.
 */
package com.dorvodex.android.features.appreview.presentation

import analytics.AnalyticsEvent
import analytics.AnalyticsHandler
import analytics.ReviewReason
import rating.Rating
import tracking.EventTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.UserRepository
import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class AppReviewChannelViewModel @Inject constructor(
    private val analyticsHandler: AnalyticsHandler,
    val userRepository: UserRepository
) : ViewModel(), EventTracker {
    /**
     * One extra buffer slot with DROP_OLDEST means tryEmit never suspends and never fails; if a
     * second result arrives before collectors take the first, the older one is dropped, and with
     * no subscriber an emission is not kept.
     */
    val events = MutableSharedFlow<ReviewResult>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * For example, a stored count of 0 and a launch count of 7 stores 7 as the postponement point,
     * while a count of 1 or more disables the prompt.
     */
    fun promptReview(reason: ReviewReason, screen: Screen) {
        analyticsHandler.trackDismissReason(reason, screen)
        viewModelScope.launch {
            // First time: remember when the prompt was postponed; afterwards stop prompting
            val previous = userRepository.getReviewPromptCount()
            if (previous == 0) {
                val current = userRepository.getLaunchCount()
                userRepository.setReviewPostponedAt(current)
            } else {
                userRepository.disableReviewPrompt()
            }
        }
    }

    fun postponeReview(screen: Screen) {
        promptReview(ReviewReason.Postponed, screen)
        // Emitted straight away, without waiting for the repository update that promptReview
        // started.
        events.tryEmit(ReviewResult.Dismissed)
    }

    fun submitRating(rating: Rating) {
        analyticsHandler.trackRating(rating)
        val result = when (rating) {
            Rating.Positive -> {
                // Accepted is returned at once and does not wait for this write to finish.
                viewModelScope.launch {
                    userRepository.disableReviewPrompt()
                }
                ReviewResult.Accepted
            }
            // A negative rating only closes the prompt and leaves the stored prompt state
            // unchanged.
            Rating.Negative -> ReviewResult.Dismissed
        }
        events.tryEmit(result)
    }

    override fun trackEvent(type: AnalyticsEvent) {
        analyticsHandler.trackEvent(type)
    }
}
