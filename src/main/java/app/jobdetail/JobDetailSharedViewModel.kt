/*
 * Holds the feedback form's answers in three mutable fields and, after every change, rebuilds the
 * whole view state from them and the job's employer. The job id is read from the saved arguments
 * each time it is needed, so those arguments must be present whenever the sheet is used. One-off
 * outcomes, dismissal and successful submission, go through a buffered channel that the screen
 * collects as effects.
 */
package app.jobdetail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.UserRepository
import domain.AggregatedQualityFeedback
import domain.AggregatedQualityFeedback.Rating
import feedback.view.FeedbackViewStateFactory
import feedbackdata.FeedbackRepository
import javax.inject.Inject
import jobdetaileffect.AggregatedFeedbackEffect
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.ClipboardHelper
import model.FeedbackViewState
import store.JobContentStore

/**
 * The feedback sheet over a job's detail: what the user says about the ad they followed, sent when
 * they submit it. It shares the detail screen's arguments ("job_description").
 */
class JobDetailSharedViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val jobContentStore: JobContentStore,
    private val feedbackRepository: FeedbackRepository,
    private val userRepository: UserRepository,
    private val viewStateFactory: FeedbackViewStateFactory,
) : ViewModel(), FeedbackCallbacks {
    /**
     * The channel is buffered so that trySend on dismissal does not lose the effect while no
     * collector is active, unless the buffer is full.
     */
    private val effectChannel = Channel<AggregatedFeedbackEffect>(Channel.BUFFERED)
    /**
     * Starts as the factory's default state; the answers reach the state only through updateState.
     */
    private val stateFlow = MutableStateFlow(viewStateFactory.createDefaultState(this))
    private var summary = ""
    private var applied: Boolean? = null
    private var rating: Rating? = null

    val state: StateFlow<FeedbackViewState> = stateFlow
    val effects: Flow<AggregatedFeedbackEffect> = effectChannel.receiveAsFlow()

    /**
     * Throws if no arguments are stored under "job_description".
     */
    private val jobId: String
        get() = requireNotNull(savedStateHandle.get<JobDetailArguments>("job_description")).jobId

    /**
     * Each opening starts an empty form for the job's employer.
     */
    fun onAggregatedFeedbackOpened() {
        summary = ""
        applied = null
        rating = null
        updateState()
    }

    override fun onFeedbackSummaryChanged(summary: String) {
        this.summary = summary
        updateState()
    }

    override fun onAggregatedJobAppliedClicked(applied: Boolean) {
        this.applied = applied
        updateState()
    }

    override fun onAggregatedFeedbackRatingClick(rating: Rating) {
        this.rating = rating
        updateState()
    }

    override fun onAggregatedFeedbackDismiss() {
        effectChannel.trySend(AggregatedFeedbackEffect.Dismiss)
    }

    /**
     * The sheet closes as submitted once the API took the feedback; when it did not, the sheet
     * stays open with what the user wrote.
     */
    override fun onAggregatedFeedbackSubmit() {
        // The answers are captured before launching, so edits made while the request runs are not
        // sent.
        val feedback = AggregatedQualityFeedback(jobId, applied, rating, summary)
        viewModelScope.launch {
            try {
                feedbackRepository.submitJobFeedback(userRepository.getUserId(), userRepository.getSiteId(), feedback)
                effectChannel.send(AggregatedFeedbackEffect.Submitted)
            } catch (e: Exception) {
                ClipboardHelper.logError(e, "Failed to submit the feedback on job ${feedback.jobId}")
            }
        }
    }

    private fun updateState() {
        // A job missing from the content store gives an empty employer name rather than a failure.
        val employer = jobContentStore.get(jobId)?.employer.orEmpty()
        stateFlow.value = viewStateFactory.createState(this, employer, summary, applied, rating)
    }
}
