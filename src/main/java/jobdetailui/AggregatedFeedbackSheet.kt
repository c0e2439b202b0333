/*
 * Renders the feedback sheet from one FeedbackViewState and sends every tap back through that
 * state's callbacks, so it keeps no state of its own and shows whatever the caller last passed in.
 * The applied answer and the rating are chips whose selection is derived from the state, and
 * ratingLabel maps each rating to its text.
 */
package jobdetailui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import components.PrimaryButton
import domain.AggregatedQualityFeedback.Rating
import model.FeedbackViewState
import theme.TextStyles

/**
 * The feedback sheet on a job ad the user followed: did they apply, how they rate the ad, and
 * their words; submit or close.
 */
@Composable
fun AggregatedFeedbackSheet(state: FeedbackViewState) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.job_feedback_applied_question, state.employerName),
            style = TextStyles.titleStyle(MaterialTheme.typography.titleMedium),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // applied is compared with true and false, so while it is null neither chip is
            // selected; a tap reports that chip's answer rather than toggling it.
            FilterChip(state.applied == true, { state.onAppliedClicked(true) }, { Text(stringResource(R.string.yes_button)) })
            FilterChip(state.applied == false, { state.onAppliedClicked(false) }, { Text(stringResource(R.string.no_button)) })
        }
        Text(stringResource(R.string.job_feedback_rating_question), style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per Rating constant, in declaration order; the when in ratingLabel has no
            // else, so a new constant needs a label there before this compiles.
            Rating.values().forEach { rating ->
                FilterChip(state.rating == rating, { state.onRatingClicked(rating) }, { Text(ratingLabel(rating)) })
            }
        }
        OutlinedTextField(
            value = state.feedback.header.value,
            onValueChange = state.feedback.body.onValueChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.job_feedback_summary_label)) },
        )
        // Arrangement.End pushes Cancel and Submit to the right edge, with Cancel first.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = state.onDismissed) { Text(stringResource(R.string.cancel)) }
            PrimaryButton(onClick = state.onSubmitted) { Text(stringResource(R.string.job_feedback_submit)) }
        }
    }
}

@Composable
private fun ratingLabel(rating: Rating) = stringResource(
    when (rating) {
        Rating.Good -> R.string.job_feedback_rating_good
        Rating.Neutral -> R.string.job_feedback_rating_neutral
        Rating.Bad -> R.string.job_feedback_rating_bad
    },
)
