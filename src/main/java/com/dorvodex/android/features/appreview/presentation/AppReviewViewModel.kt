/*
 * Runs the same review prompt flow as AppReviewChannelViewModel, but publishes the outcome through
 * LiveData instead of a shared flow. Each action sends analytics, may start a coroutine that
 * updates UserRepository, and then sets a ReviewResult on a private SingleLiveEvent that observers
 * read through state. Because results are set through LiveData's value setter, these methods must
 * be called on the main thread.
 */
package com.dorvodex.android.features.appreview.presentation

import analytics.AnalyticsEvent
import analytics.AnalyticsHandler
import analytics.ReviewReason
import rating.Rating
import tracking.EventTracker
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.UserRepository
import livedata.SingleLiveEvent
import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.launch
import javax.inject.Inject

class AppReviewViewModel @Inject constructor(
    private val analyticsHandler: AnalyticsHandler,
    val userRepository: UserRepository
) : ViewModel(), EventTracker {
    /**
     * The getter reads the backing field on each access, so the field being declared after this
     * property causes no problem.
     */
    val state: LiveData<ReviewResult>
        get() = mutableState
    private val mutableState = SingleLiveEvent<ReviewResult>()

    /**
     * For example, a stored prompt count of 0 and a launch count of 4 records 4, while a count of
     * 2 disables prompting.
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
        // The result is set immediately, before the coroutine started by promptReview has read or
        // written the repository.
        this.mutableState.value = ReviewResult.Dismissed
    }

    fun submitRating(rating: Rating) {
        analyticsHandler.trackRating(rating)
        val result = when (rating) {
            Rating.Positive -> {
                // The launched write may still be pending when Accepted is set below.
                viewModelScope.launch {
                    userRepository.disableReviewPrompt()
                }
                ReviewResult.Accepted
            }
            Rating.Negative -> ReviewResult.Dismissed
        }
        this.mutableState.value = result
    }

    override fun trackEvent(type: AnalyticsEvent) {
        analyticsHandler.trackEvent(type)
    }
}
